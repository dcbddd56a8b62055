/*
 * The presenter loads the student record bound to the user, and the view also takes an unread
 * message count as a string.
 */
package com.example.totomohiro.hnstudy.ui.main

import com.yz.base.mvp.BasePresenter
import com.yz.base.mvp.BaseView
import com.yz.net.bean.user.Student

class MainContract {
    interface View : BaseView {
        fun getUnReadMsgNumber(unReadMsgNumber: String)
        fun getInfoBindSuccess(data: Student?)
    }

    interface Presenter : BasePresenter<View> {
        fun getInfoBind()
    }
}
