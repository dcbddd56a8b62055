/*
 * Declares account removal: send a code to a phone number, then remove the account with that code.
 * Both steps share one error callback.
 */
package com.example.totomohiro.hnstudy.ui.my.setting.security.remove

import com.yz.base.mvp.BasePresenter
import com.yz.base.mvp.BaseView

class RemoveAccountContract {

    interface View : BaseView {
        fun onSendCodeSuccess()
        fun onRemoveSuccess()
        fun onError(message: String)
    }

    interface Presenter : BasePresenter<View> {
        fun sendCode(phoneNumber: String)
        fun removeAccount(account: String, mobileCode: String)
    }
}
