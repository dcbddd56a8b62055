/*
 * The presenter pages through live courses and sets focus on one of them. setFocus carries the row
 * position so that setFocusSuccess can hand it back and the view can update just that row, while
 * setFocusError gets neither position nor message.
 */
package com.example.totomohiro.hnstudy.ui.live.list

import com.yz.base.mvp.BasePresenter
import com.yz.base.mvp.BaseView
import com.yz.net.bean.PageInfo
import com.yz.net.bean.course.Course

/**
 * Groups the view and presenter interfaces of the live course list screen.
 */
class LiveListContract {

    interface View : BaseView {

        fun getLiveCourseListSuccess(data: PageInfo<Course>?)

        fun getLiveCourseListError(message: String)

        /**
         * position is the list row whose course was followed.
         */
        fun setFocusSuccess(position: Int)

        fun setFocusError()
    }

    interface Presenter : BasePresenter<View> {

        fun getLiveCourseList(pageNum: Int)

        fun setFocus(courseId: Long, position: Int)
    }
}
