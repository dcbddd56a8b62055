/*
 * Screen for deleting the account. The user enters a phone number, requests a verification code,
 * and then confirms deletion through a warning dialog. Both actions check their inputs locally,
 * show a loading dialog and call the presenter. The presenter answers through onSendCodeSuccess,
 * onRemoveSuccess or onError, and each of these dismisses the loading dialog. After a removal, the
 * stored login and account data and the cache are cleared before the app goes home.
 */
package com.example.totomohiro.hnstudy.ui.my.setting.security.remove

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.utils.CountDownTimerUtils
import com.example.totomohiro.hnstudy.utils.Utils
import com.yz.base.dialog.ProgressLoadingDialog
import com.yz.base.dialog.WarnDialog
import com.yz.base.mvp.BaseMVPActivity
import com.yz.base.util.BaseUtil
import com.yz.base.util.CacheUtil
import com.yz.base.util.SpUtil
import com.yz.base.util.ToastUtil
import com.yz.base.util.click.AntiShake

/**
 * 注销账号
 */
class RemoveAccountActivity(private val layoutRes: Int = R.layout.activity_remove_account) :
    BaseMVPActivity<RemoveAccountContract.View, RemoveAccountPresenter>(), RemoveAccountContract.View,
    View.OnClickListener {

    private var mEtPhone: EditText? = null
    private var mEtVerificationCode: EditText? = null
    private var mTvGetVerificationCode: TextView? = null

    /**
     * Created on the first code request and reused for every later request.
     */
    private var mCountDownTimerUtils: CountDownTimerUtils? = null//倒计时

    override fun getLayoutRes() = layoutRes

    override fun getBundle(intent: Intent) {

    }

    override fun setTitle(): String {
        return ""
    }

    override fun initView(savedInstanceState: Bundle?) {
        setTopBarBackgroundWhite()

        findViewById<View>(R.id.bt_cancellation).setOnClickListener(this)
        mEtPhone = findViewById(R.id.et_phone)
        mEtVerificationCode = findViewById(R.id.et_verification_code)
        mTvGetVerificationCode = findViewById(R.id.tv_get_verification_code)
        mTvGetVerificationCode?.setOnClickListener(this)

        mDialog = ProgressLoadingDialog(activity)
    }

    override fun initData() {

    }

    override fun onClick(view: View) {
        val id = view.id
        // When AntiShake.clickCheck returns true for this id, the click is dropped before any
        // input is read.
        if (AntiShake.clickCheck(id)) return
        when (id) {
            R.id.bt_cancellation -> {
                val phone = BaseUtil.getTvText(mEtPhone)
                if (phone.isEmpty()) {
                    ToastUtil.showToast(getString(R.string.phonenull))
                    return
                }
                val verificationCode = BaseUtil.getTvText(mEtVerificationCode)
                if (verificationCode.isEmpty()) {
                    ToastUtil.showToast(getString(R.string.please_enter_the_verification_code))
                    return
                }

                // Deletion runs only when the user taps the dialog's right button. The phone and
                // code are the values read when cancellation was tapped, so edits made while the
                // dialog is open are not sent.
                WarnDialog(activity, getString(R.string.confirm_to_cancel_the_current_account))
                    .rightListener(object : WarnDialog.OnDialogSureClickListener {
                        override fun onDialogRightClick() {
                            mPresenter?.removeAccount(phone, verificationCode)
                            mDialog?.show()
                        }
                    })
                    .show()
            }
            R.id.tv_get_verification_code -> {
                val phone = BaseUtil.getTvText(mEtPhone)
                if (phone.isEmpty()) {
                    ToastUtil.showToast(getString(R.string.phonenull))
                    return
                }

                if (BaseUtil.networkIsNotConnected()) {
                    ToastUtil.showToast(BaseUtil.getResString(R.string.net_error))
                    return
                }

                if (mCountDownTimerUtils == null) {
                    // The timer is built once and bound to the code text view.
                    mCountDownTimerUtils = CountDownTimerUtils(mTvGetVerificationCode, 60000)
                }

                mPresenter?.sendCode(phone)
                mDialog?.show()

                // The countdown starts as soon as the request is posted, without waiting for a
                // reply from the server.
                mCountDownTimerUtils?.start()
            }
        }
    }

    private var mDialog: ProgressLoadingDialog? = null
    override fun onSendCodeSuccess() {
        mDialog?.dismiss()
        ToastUtil.showToast(getString(R.string.sending_succeeded))
    }

    /**
     * The loading dialog is dismissed and stored login data, account data and cache are all
     * cleared before Utils.goHome leaves this screen.
     */
    override fun onRemoveSuccess() {
        mDialog?.dismiss()
        ToastUtil.showToast(getString(R.string.logout_succeeded))

        SpUtil.logout()
        SpUtil.removeAccount()
        CacheUtil.clearAllCache()

        Utils.goHome(this)
    }

    /**
     * Both requests share this failure path: it hides the loading dialog and shows the server's
     * message, leaving the inputs as they were.
     */
    override fun onError(message: String) {
        mDialog?.dismiss()
        ToastUtil.showToast(message)
    }


}
