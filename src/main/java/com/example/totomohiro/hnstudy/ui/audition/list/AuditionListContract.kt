/*
 * Declares the trial list contract: the presenter loads pages by number, and a returned page may
 * be null and may hold null trials.
 */
package com.example.totomohiro.hnstudy.ui.audition.list

import com.yz.base.mvp.BasePresenter
import com.yz.base.mvp.BaseView
import com.yz.net.bean.PageInfo
import com.yz.net.bean.online.VideoOnlineTrial

/**
 * Groups the view and presenter interfaces of the trial lesson list screen.
 */
class AuditionListContract {

    interface View : BaseView {

        fun getAuditionListSuccess(data: PageInfo<VideoOnlineTrial?>?)

        fun getAuditionListError(message: String)
    }

    interface Presenter : BasePresenter<View> {

        fun getAuditionList(pageNum: Int)
    }
}
