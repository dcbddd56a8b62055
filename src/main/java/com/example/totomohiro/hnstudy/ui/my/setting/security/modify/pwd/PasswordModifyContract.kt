/*
 * Declares the password change, which takes the old password and two entries of the new one, and a
 * token removal. The view has a single success callback.
 */
package com.example.totomohiro.hnstudy.ui.my.setting.security.modify.pwd

import com.yz.base.mvp.BasePresenter
import com.yz.base.mvp.BaseView

class PasswordModifyContract {

    interface View : BaseView {
        fun onSuccess()
    }

    interface Presenter : BasePresenter<View> {
        fun modifyPwd(oldPassword: String, password: String, password1: String)
        fun delToken()
    }
}
