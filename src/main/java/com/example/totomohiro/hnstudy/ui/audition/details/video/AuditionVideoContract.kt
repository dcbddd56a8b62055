/*
 * Declares the trial video tab contract: the presenter loads the videos of one trial as a PageInfo
 * page, which may be null, and reports failures as a message.
 */
package com.example.totomohiro.hnstudy.ui.audition.details.video

import com.yz.base.mvp.BasePresenter
import com.yz.base.mvp.BaseView
import com.yz.net.bean.PageInfo
import com.yz.net.bean.online.VideoOnline

/**
 * Groups the view and presenter interfaces of the trial lesson video tab.
 */
class AuditionVideoContract {

    interface View : BaseView {

        fun getVideoListSuccess(data: PageInfo<VideoOnline>?)

        fun getVideoListError(message: String)
    }

    interface Presenter : BasePresenter<View> {

        /**
         * id is the trial id the videos belong to.
         */
        fun getVideoList(id: Int)
    }
}
