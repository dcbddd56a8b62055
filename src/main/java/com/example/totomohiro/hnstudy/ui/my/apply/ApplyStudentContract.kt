/*
 * The presenter fetches the student record, and the view gets the student, which may be null, or
 * an error message.
 */
package com.example.totomohiro.hnstudy.ui.my.apply

import com.yz.base.mvp.BasePresenter
import com.yz.base.mvp.BaseView
import com.yz.net.bean.user.Student

/**
 * Contract between the student-info hub and its presenter.
 */
class ApplyStudentContract {

    interface View : BaseView {
        fun getStudentInfoSuccess(data: Student?)
        fun getStudentInfoError(message: String)
    }

    interface Presenter : BasePresenter<View> {
        fun getStudentInfo()
    }
}
