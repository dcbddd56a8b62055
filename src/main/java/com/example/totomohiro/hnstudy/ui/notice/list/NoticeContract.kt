/*
 * Pairs the view callbacks and presenter requests that the notice list and detail screens share.
 */
package com.example.totomohiro.hnstudy.ui.notice.list

import com.yz.base.mvp.BasePresenter
import com.yz.base.mvp.BaseView
import com.yz.net.bean.PageInfo
import com.yz.net.bean.notice.Notice

class NoticeContract {

    interface View : BaseView {
        fun getListSuccess(data: PageInfo<Notice>?)
        fun getListError(message: String?)
        fun getInfoSuccess(data: Notice?)
        fun getInfoError(message: String?)
    }

    /**
     * getList and info report back through the matching View success and error methods, while read
     * has no View callback.
     */
    interface Presenter : BasePresenter<View> {
        fun getList(pageNum: Int)
        fun info(noticeId: Long)
        fun read(noticeId: Long)
    }
}
