/*
 * Declares the course details contract: the presenter loads one course by id for the view, and
 * also takes progress and player log calls that have no matching view callbacks.
 */
package com.example.totomohiro.hnstudy.ui.course.details

import com.yz.base.mvp.BasePresenter
import com.yz.base.mvp.BaseView
import com.yz.net.bean.course.Course
import org.json.JSONObject

/**
 * Groups the view and presenter interfaces of the course details screen.
 */
class CourseDetailsContract {

    interface View : BaseView {

        /**
         * data may be null, so the view must handle a success that carries no course.
         */
        fun getCourseDetailsSuccess(data: Course?)

        fun getCourseDetailsError(message: String)
    }

    interface Presenter : BasePresenter<View> {

        fun getCourseDetails(courseId: Long)

        /**
         * Saves the watch progress of one video. All times are in milliseconds.
         */
        fun upVideoCurrentTime(courseVideoId: Long, currentTime: Long, totalTime: Long, watchTime: Long)

        /**
         * Sends one player operation log (resume, speed change or seek).
         */
        fun insertVideoLog(jsonObject: JSONObject)
    }
}
