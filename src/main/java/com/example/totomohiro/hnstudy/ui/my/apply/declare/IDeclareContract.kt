/*
 * The contract pairs the declaration screen with its presenter. The presenter loads or updates the
 * student record and reports back through the two view callbacks.
 */
package com.example.totomohiro.hnstudy.ui.my.apply.declare

import com.yz.base.mvp.BasePresenter
import com.yz.base.mvp.BaseView
import com.yz.net.bean.user.Student

class IDeclareContract {

    interface View : BaseView {
        fun getStudentInfoSuccess(student: Student)
        fun updateStudentInfoSuccess()
    }

    interface Presenter : BasePresenter<View> {
        fun getStudentInfo()
        fun updateStudentInfo(map: Map<String, String?>)
    }
}
