/*
 * Runs a login screen with two modes kept in loginType: 1 signs in with account and password, and
 * 2 signs in with phone and verification code. initView binds the widgets and routes their clicks
 * to onClick. initData then prefills the phone field from saved preferences. onClick checks the
 * network, the agreement checkbox and the input before calling the presenter, and it swaps widget
 * visibility whenever the mode changes. The presenter answers through onLoginSuccess or
 * onLoginError, and both close the progress dialog that the login click opened.
 */
package com.example.totomohiro.hnstudy.ui.login

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.os.bundleOf
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.ui.register.RegisterActivity
import com.example.totomohiro.hnstudy.ui.web.WebViewActivity
import com.example.totomohiro.hnstudy.utils.CountDownTimerUtils
import com.tencent.vasdolly.helper.ChannelReaderUtil
import com.yz.base.dialog.ProgressLoadingDialog
import com.yz.base.mvp.BaseMVPActivity
import com.yz.base.util.BaseUtil
import com.yz.base.util.KLog
import com.yz.base.util.SpUtil
import com.yz.base.util.ToastUtil

/**
 * 登录页面
 */

class LoginActivity(private val layoutRes: Int = R.layout.activity_login) :
    BaseMVPActivity<LoginContract.View, LoginPresenter>(), LoginContract.View, View.OnClickListener,
    TextWatcher {

    /**
     * 标记键盘输入密码可见或不可见状态
     */
    private var showPassword: Boolean = false

    /**
     * 登录布局控件
     */
    private var mEtLoginPhone: EditText? = null
    private var mIvClearPhone: ImageView? = null
    private var mEtLoginPassword: EditText? = null
    private var mIvShowPassword: ImageView? = null
    private var mEtLoginVerificationCode: EditText?=null
    private var mCbProtocol: AppCompatCheckBox? = null
    private var mTvSmsQuickLogin: TextView? = null
    private var mTvForgotPassword: TextView ?= null
    private var mTvLoginTitle: TextView?=null
    private var mTvGetVerificationCode: TextView ? = null

    /**
     * 加载动画
     */
    private var mDialog: ProgressLoadingDialog? = null

    /**
     * 发送验证码
     */
    private var countDownTimerUtils: CountDownTimerUtils? = null

    /**
     * Only 1 and 2 are ever assigned. The login, back and mode-switch branches all choose their
     * behaviour from this value.
     */
    private var loginType = 1
    /**
     * The layout comes from the constructor parameter, which defaults to activity_login.
     */
    override fun getLayoutRes(): Int = layoutRes
    override fun initView(savedInstanceState: Bundle?) {
        // The dialog is created once here so it already exists when a login click shows it. It is
        // dismissed only in onLoginSuccess or onLoginError.
        mDialog = ProgressLoadingDialog(activity,getString(R.string.signing_in))
        mTvLoginTitle = findViewById(R.id.tv_login_title)
        mEtLoginPhone = findViewById(R.id.et_login_phone)
        mIvClearPhone = findViewById(R.id.iv_clear_phone)
        mEtLoginPassword = findViewById(R.id.et_login_password)
        mIvShowPassword = findViewById(R.id.iv_show_password)
        mEtLoginVerificationCode = findViewById(R.id.et_login_verification_code)
        mTvGetVerificationCode = findViewById(R.id.tv_get_verification_code)
        mCbProtocol = findViewById(R.id.cb_protocol)
        mTvSmsQuickLogin = findViewById(R.id.tv_sms_quick_login)
        mTvForgotPassword = findViewById(R.id.tv_forgot_password)
        // These widgets are not kept in fields because only their clicks are needed.
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        mIvClearPhone?.setOnClickListener(this)
        mIvShowPassword?.setOnClickListener(this)
        mTvGetVerificationCode?.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_service_agreement).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_privacy_policy).setOnClickListener(this)
        mTvSmsQuickLogin?.setOnClickListener(this)
        findViewById<Button>(R.id.bt_login).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_new_user_registration).setOnClickListener(this)
        mTvForgotPassword?.setOnClickListener(this)
        // Only the phone field has a watcher. Its afterTextChanged callback drives the visibility
        // of the clear icon.
        mEtLoginPhone?.addTextChangedListener(this)

    }

    override fun initData() {
        // The saved phone is restored unless the channel read by ChannelReaderUtil equals this
        // particular channel string.
        if ("huawei_market" != ChannelReaderUtil.getChannel(activity)) {
            // A missing entry reads as an empty string and is skipped. Spaces are stripped, so "12
            // 34 56" becomes "123456".
            var phone = SpUtil.getSp("phone").getString("phone", "")
            if (!phone.isNullOrEmpty()) {
                if (phone.contains(" "))
                    phone = phone.replace(" ", "")
                mEtLoginPhone?.setText(phone)
            }
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            //登录
            R.id.bt_login -> {
                // The network check comes first, so when offline no dialog is shown and the
                // checkbox is not checked.
                if (BaseUtil.networkIsNotConnected()) {
                    ToastUtil.showToast(BaseUtil.getResString(R.string.no_network_tips))
                    return
                }
                // The result of isChecked is compared with true, so a missing checkbox counts as
                // unchecked and goes to the agreement toast.
                if (mCbProtocol?.isChecked == true) {
                    // The dialog is shown before the request and stays open until the presenter
                    // calls back.
                    mDialog?.show()
                    when (loginType) {
                        //密码登录
                        1 ->{
                            // The first argument repeats the mode. The third argument is the
                            // password here, and the verification code in mode 2.
                            mPresenter?.login(1, BaseUtil.getTvText(mEtLoginPhone),BaseUtil.getTvText(mEtLoginPassword))
                        }
                        //验证码登录
                        2 ->{
                            mPresenter?.login(2, BaseUtil.getTvText(mEtLoginPhone),BaseUtil.getTvText(mEtLoginVerificationCode))
                        }
                    }
                } else {
                    ToastUtil.showToast(getString(R.string.please_read_and_agree_to_the_service_agreement_and_privacy_policy))
                    return
                }
            }
            // In code mode, back returns to password mode instead of closing the screen. This is
            // the only way back, because code mode hides the mode-switch link.
            R.id.iv_back -> {
                if (loginType == 1)
                    finish()
                else {
                    loginType = 1
                    mTvLoginTitle?.setText(R.string.password_login)
                    mEtLoginPassword?.visibility = VISIBLE
                    mIvShowPassword?.visibility = VISIBLE
                    mEtLoginVerificationCode?.visibility = GONE
                    mTvGetVerificationCode?.visibility = GONE
                    mTvForgotPassword?.visibility = VISIBLE
                    mTvSmsQuickLogin?.visibility = VISIBLE
                    // Password mode accepts any text for the account, while code mode switches the
                    // same field to a phone keypad.
                    mEtLoginPhone?.inputType = InputType.TYPE_CLASS_TEXT
                    mEtLoginPhone?.setHint(R.string.please_enter_your_account)
                }
            }
            //点击清除手机号
            R.id.iv_clear_phone -> mEtLoginPhone?.setText("")
            //切换密码显示或隐藏
            R.id.iv_show_password -> {
                // Each tap flips showPassword and swaps both the transformation and the icon.
                // HideReturnsTransformationMethod shows the characters in plain text.
                if (showPassword) {
                    mEtLoginPassword?.transformationMethod = PasswordTransformationMethod.getInstance()
                    mIvShowPassword?.setImageResource(R.mipmap.ic_login_hide_password)
                    showPassword = false
                } else {
                    mEtLoginPassword?.transformationMethod= HideReturnsTransformationMethod.getInstance()
                    mIvShowPassword?.setImageResource(R.mipmap.ic_login_show_password)
                    showPassword = true
                }
                // The cursor is placed at the end of the current password text after the toggle.
                mEtLoginPassword?.setSelection(BaseUtil.getTvText(mEtLoginPassword).length)
            }
            //忘记密码
            R.id.tv_forgot_password -> startActivity(bundleOf("type" to 2),RegisterActivity::class.java)
            //获取验证码
            R.id.tv_get_verification_code ->{
                // Three checks run in order: empty phone, no network, unchecked agreement. Any
                // failure shows a toast and returns before the countdown starts or a code is
                // requested.
                val phone = BaseUtil.getTvText(mEtLoginPhone)
                if (phone.isEmpty()) {
                    ToastUtil.showToast(getString(R.string.phonenull))
                    return
                }
                //是否有网
                if (BaseUtil.networkIsNotConnected()) {
                    ToastUtil.showToast(BaseUtil.getResString(R.string.no_network_tips))
                    return
                }
                //判断是否已勾选协议以及隐私政策复选框
                if (mCbProtocol?.isChecked == false) {
                    ToastUtil.showToast(getString(R.string.please_read_and_agree_to_the_service_agreement_and_privacy_policy))
                    return
                }
                //倒计时
                if (countDownTimerUtils==null){
                    countDownTimerUtils = CountDownTimerUtils(
                       mTvGetVerificationCode, 60000
                    )
                }
                countDownTimerUtils?.start()
                mPresenter?.sendVerificationCode(phone)
            }
            //注册账号
            R.id.tv_new_user_registration -> startActivity(bundleOf("type" to 1),RegisterActivity::class.java)
            //隐私协议
            R.id.tv_privacy_policy -> startActivity(bundleOf("url" to "https://user.example/privacyPolicy"),WebViewActivity::class.java)
            //服务协议
            R.id.tv_service_agreement -> startActivity(bundleOf("url" to "https://user.example/agreement"),WebViewActivity::class.java)
            // The mode flips from 1 to 2 or from 2 to 1, and the widgets for the new mode are then
            // applied. Mode 1 here sets the same state as the back branch.
            R.id.tv_sms_quick_login -> {
                when (loginType) {
                    1 -> loginType = 2
                    2 -> loginType = 1
                }
                when (loginType) {
                    1 -> {
                        mTvLoginTitle?.text = getString(R.string.password_login)
                        mEtLoginPassword?.visibility = VISIBLE
                        mIvShowPassword?.visibility = VISIBLE
                        mEtLoginVerificationCode?.visibility = GONE
                        mTvGetVerificationCode?.visibility = GONE
                        mTvForgotPassword?.visibility = VISIBLE
                        mTvSmsQuickLogin?.visibility = VISIBLE
                        mEtLoginPhone?.inputType = InputType.TYPE_CLASS_TEXT
                        mEtLoginPhone?.setHint(R.string.please_enter_your_account)

                    }
                    2 -> {
                        mTvLoginTitle?.setText(R.string.authentication_code_login)
                        mEtLoginPassword?.visibility = GONE
                        mIvShowPassword?.visibility = GONE
                        mEtLoginVerificationCode?.visibility = VISIBLE
                        mTvGetVerificationCode?.visibility = VISIBLE
                        mTvForgotPassword?.visibility = GONE
                        mTvSmsQuickLogin?.visibility = GONE
                        mEtLoginPhone?.inputType = InputType.TYPE_CLASS_PHONE
                        mEtLoginPhone?.setHint(R.string.please_enter_your_mobile_number)
                    }
                }
            }
        }
    }

    /**
     * A successful login only closes the dialog and finishes this screen.
     */
    override fun onLoginSuccess() {
        mDialog?.dismiss()
        finish()
    }

    /**
     * The dialog is closed so the user can retry, and the message is both logged and shown as a
     * toast.
     */
    override fun onLoginError(message: String) {
        mDialog?.dismiss()
        KLog.eLog(message)
        ToastUtil.showToast(message)
    }

    override fun setTitle(): Nothing? = null
    override fun getBundle(intent: Intent) = Unit

    /**
     * The clear icon shows only while the phone text is non-empty. This runs on every edit,
     * including the setText calls from initData and the clear button.
     */
    override fun afterTextChanged(s: Editable) {
        mIvClearPhone?.visibility = if (BaseUtil.getTvText(mEtLoginPhone).isNotEmpty()) VISIBLE else GONE
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) = Unit

}
