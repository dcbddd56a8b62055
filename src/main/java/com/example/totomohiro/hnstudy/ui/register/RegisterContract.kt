/*
 * Pairs the register screen's callbacks with its presenter: the view receives errors and success
 * of login or password update, while the presenter registers users, resets passwords, sends codes
 * and logs in.
 */
package com.example.totomohiro.hnstudy.ui.register

import com.yz.base.mvp.BasePresenter
import com.yz.base.mvp.BaseView

class RegisterContract {
    interface View : BaseView {
        fun onError(msg: String)
        fun onLoginSuccess()
        fun onUpdatePasswordSuccess()
    }

    interface Presenter : BasePresenter<View> {
        fun register(userName: String, mobile: String, password: String, code: String)

        fun retrievePwd(phone: String, code: String, password: String)

        fun sendCode(phone: String, type: Int)

        fun sendRegisterCodeCv(phone: String, captchaCode: String)
        fun login(phone: String, code: String)
    }
}
