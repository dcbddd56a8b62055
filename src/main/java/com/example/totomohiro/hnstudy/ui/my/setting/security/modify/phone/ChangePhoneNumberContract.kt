/*
 * Declares the phone-number change steps. A code goes to the old number and is verified, then a
 * code goes to the new number and the number is updated. The view hears only about verification
 * and update success.
 */
package com.example.totomohiro.hnstudy.ui.my.setting.security.modify.phone

import com.yz.base.mvp.BasePresenter
import com.yz.base.mvp.BaseView

class ChangePhoneNumberContract {

    interface View : BaseView {
        fun verifyCodeSuccess()
        fun updateMobileSuccess()
    }

    interface Presenter : BasePresenter<View> {
        fun sendCodeOld(mobile: String?)
        fun verifyCode(mobile: String?, mobileCode: String?)
        fun sendCodeNew(mobile: String?)
        fun upDateMobile(mobile: String?, mobileCode: String?, oldPhone: String?)
    }
}
