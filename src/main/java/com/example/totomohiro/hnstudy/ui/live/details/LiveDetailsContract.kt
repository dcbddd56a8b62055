/*
 * The presenter loads one live course and calls setFocus on it, both by course id. Unlike the
 * details callback, onFocusSuccess receives the whole Result rather than only its data.
 */
package com.example.totomohiro.hnstudy.ui.live.details

import com.yz.base.mvp.BasePresenter
import com.yz.base.mvp.BaseView
import com.yz.net.bean.Result
import com.yz.net.bean.course.Course

/**
 * Groups the view and presenter interfaces of the live course details screen.
 */
class LiveDetailsContract {

    interface View : BaseView {

        fun onDetailsSuccess(data: Course?)

        fun onDetailsError(message: String)

        fun onFocusSuccess(data: Result<String>)

        fun onFocusError(message: String)
    }

    interface Presenter : BasePresenter<View> {

        fun getDetails(courseId: Long)

        fun setFocus(courseId: Long)
    }
}
