/*
 * The presenter requests one page of the user's courses and hands the view either the page, which
 * may be null, or an error message.
 */
package com.example.totomohiro.hnstudy.ui.course.list

import com.yz.base.mvp.BasePresenter
import com.yz.base.mvp.BaseView
import com.yz.net.bean.PageInfo
import com.yz.net.bean.course.Course

/**
 * Groups the view and presenter interfaces of the my-course list screen.
 */
class MyCourseListContract {

    interface View : BaseView {

        fun getMyCourseListSuccess(data: PageInfo<Course>?)

        fun getMyCourseListError(message: String)
    }

    interface Presenter : BasePresenter<View> {

        /**
         * pageNum is 1-based.
         */
        fun getMyCourseList(pageNum: Int)
    }
}
