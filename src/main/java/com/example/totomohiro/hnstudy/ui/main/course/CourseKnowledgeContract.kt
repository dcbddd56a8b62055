/*
 * The presenter loads three lists: the user's courses, live courses and trial lessons. Each comes
 * as a page with its own success and error pair, so one list can fail while the others still show.
 */
package com.example.totomohiro.hnstudy.ui.main.course

import com.yz.base.mvp.BasePresenter
import com.yz.base.mvp.BaseView
import com.yz.net.bean.PageInfo
import com.yz.net.bean.course.Course
import com.yz.net.bean.online.VideoOnlineTrial

class CourseKnowledgeContract {
    interface View : BaseView {
        fun getMyCourseListSuccess(data: PageInfo<Course>?)
        fun getMyCourseListError(message: String)
        fun getLiveCourseListSuccess(data: PageInfo<Course>?)
        fun getLiveCourseListError(message: String)
        fun getAuditionCourseListSuccess(data: PageInfo<VideoOnlineTrial>?)
        fun getAuditionCourseListError(message: String)
    }

    interface Presenter : BasePresenter<View> {
        fun getMyCourseList()
        fun getLiveCourseList()
        fun getAuditionCourseList()
    }
}
