/*
 * Declares the event list contract: the presenter loads a page by number, optionally narrowed by
 * activity name, and answers through getListSuccess or getListError on its view.
 */
package com.example.totomohiro.hnstudy.ui.activity.list

import com.yz.base.mvp.BasePresenter
import com.yz.base.mvp.BaseView
import com.yz.net.bean.PageInfo
import com.yz.net.bean.activity.Activity

/**
 * Groups the view and presenter interfaces of the activity (event) list screen.
 */
class ActivityListContract {

    interface View : BaseView {

        fun getListSuccess(data: PageInfo<Activity>?)

        fun getListError(message: String)
    }

    interface Presenter : BasePresenter<View> {

        /**
         * A null activityName lists all activities.
         */
        fun getList(pageNum: Int, activityName: String? = null)
    }
}
