/*
 * Declares the paged class list and the default-class setting. Errors from both share one callback
 * with a code and a message.
 */
package com.example.totomohiro.hnstudy.ui.my.myclass

import com.yz.base.mvp.BasePresenter
import com.yz.base.mvp.BaseView
import com.yz.net.bean.ClassBean
import com.yz.net.bean.PageInfo

class MyClassContract {

    interface View : BaseView {
        fun getMyClassListSuccess(data: PageInfo<ClassBean>?)
        fun error(code: Int, message: String)
        fun setDefaultClassSuccess()
    }

    interface Presenter : BasePresenter<View> {
        fun getMyClass(pageNum: Int)
        /**
         * studentId may be null, while classId must be given.
         */
        fun setDefaultClass(classId: String, studentId: String?)
    }
}
