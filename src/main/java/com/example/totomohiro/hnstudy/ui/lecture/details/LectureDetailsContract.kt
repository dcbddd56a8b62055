/*
 * The presenter fetches one lecture by its id, and the view gets the lecture, which may be null,
 * or else an error message.
 */
package com.example.totomohiro.hnstudy.ui.lecture.details

import com.yz.base.mvp.BasePresenter
import com.yz.base.mvp.BaseView
import com.yz.net.bean.course.lecture.Lecture

/**
 * Groups the view and presenter interfaces of the lecture details screen.
 */
class LectureDetailsContract {

    interface View : BaseView {

        fun getLectureDetailsSuccess(data: Lecture?)

        fun getLectureDetailsError(message: String)
    }

    interface Presenter : BasePresenter<View> {

        fun getLectureDetails(lectureId: Int)
    }
}
