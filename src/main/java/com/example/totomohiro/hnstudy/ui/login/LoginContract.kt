/*
 * The presenter logs a phone user in and sends verification codes; the view hears only the login
 * outcome, because sending a code has no View callback.
 */
package com.example.totomohiro.hnstudy.ui.login

import com.yz.base.mvp.BasePresenter
import com.yz.base.mvp.BaseView

class LoginContract {
    interface View : BaseView {
        fun onLoginSuccess()
        fun onLoginError(message: String)
    }

    interface Presenter : BasePresenter<View> {
        /**
         * type 1: phone and password, type 2: phone and SMS code.
         */
        fun login(type: Int, phone: String, code: String)
        fun sendVerificationCode(phone: String?)
    }
}
