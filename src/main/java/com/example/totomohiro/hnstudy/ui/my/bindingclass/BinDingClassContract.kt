/*
 * Declares how the class-binding screen and its presenter talk. The presenter loads majors and
 * sends the bind request. The view receives the major list, which may be null, and a signal when
 * binding succeeds.
 */
package com.example.totomohiro.hnstudy.ui.my.bindingclass

import androidx.appcompat.app.AppCompatActivity
import com.yz.base.mvp.BasePresenter
import com.yz.base.mvp.BaseView
import com.yz.net.bean.Dict

/**
 * 绑定班级契约
 */
class BinDingClassContract {

    interface View : BaseView {
        fun getMajorList(majorList: MutableList<Dict>?)
        fun bindSuccess()
    }

    interface Presenter : BasePresenter<View> {
        fun getMajorList()
        /**
         * The activity is kept by BindClassCallback, which checks whether it is finishing before
         * showing an error toast.
         */
        fun bindClass(activity: AppCompatActivity, studentName: String, idCard: String, tempMajor: String)
    }
}
