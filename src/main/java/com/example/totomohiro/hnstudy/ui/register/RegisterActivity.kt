/*
 * Runs one phone-number form that either registers a new user or resets a password, depending on
 * type, which getBundle reads from the launching intent's "type" extra. initView binds the views,
 * sets the title, button and hint texts for that mode, and routes clicks and phone-field edits
 * back to this class. In mode 1, asking for a code first opens a block-puzzle captcha, and its
 * result in onResultsClick starts the 60-second countdown and asks the presenter to send the code.
 * In mode 2, the countdown starts and the code is sent directly. Submitting shows a loading dialog
 * and calls register or retrievePwd; onError hides it, while the success callbacks go home or
 * close the screen.
 */
package com.example.totomohiro.hnstudy.ui.register

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.os.bundleOf
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.ui.web.WebViewActivity
import com.example.totomohiro.hnstudy.utils.CountDownTimerUtils
import com.example.totomohiro.hnstudy.utils.Utils
import com.yz.base.dialog.ProgressLoadingDialog
import com.yz.base.mvp.BaseMVPActivity
import com.yz.base.util.BaseUtil
import com.yz.base.util.KLog
import com.yz.base.util.ToastUtil
import com.yz.captcha.widget.BlockPuzzleDialog

/**
 * The class is its own contract view, click listener, text watcher and captcha result listener, so
 * every listener below is wired by passing this.
 */
class RegisterActivity(private val layoutRes: Int=R.layout.activity_register) : BaseMVPActivity<RegisterContract.View, RegisterPresenter>(), RegisterContract.View, View.OnClickListener, TextWatcher, BlockPuzzleDialog.OnResultsListener {

    // 1: new user registration, 2: reset password
    private var type = 1

    /**
     * Starts false, meaning the password is masked, and flips each time the eye icon is tapped.
     */
    private var showPassword = false

    /**
     * Created on the first code request, from either the captcha result or mode 2, and reused on
     * every later request.
     */
    private var countDownTimerUtils: CountDownTimerUtils? = null

    /**
     * Built once, on the first mode-1 code request, with this activity as its result listener,
     * then shown again on later requests.
     */
    private var blockPuzzleDialog: BlockPuzzleDialog? = null
    private var mEtRegisterPhone: EditText? = null
    private var mIvClearPhone: ImageView? = null
    private var mEtRegisterVerificationCode: EditText? = null
    private var mTvGetVerificationCode: TextView? = null
    private var mEtRegisterPassword: EditText? = null
    private var mIvShowPassword: ImageView? = null
    private var mCbProtocol: AppCompatCheckBox? = null
    /**
     * Shown on submit and dismissed only in onError; the success paths leave the screen instead.
     */
    private var mDialog: ProgressLoadingDialog? = null

    override fun setTitle(): Nothing? = null

    override fun getLayoutRes(): Int = layoutRes

    override fun initView(savedInstanceState: Bundle?) {
        mDialog = ProgressLoadingDialog(activity)
        val mTvRegisterTitle = findViewById<TextView>(R.id.tv_register_title)

        mEtRegisterPhone = findViewById(R.id.et_register_phone)
        mIvClearPhone = findViewById(R.id.iv_clear_phone)
        mEtRegisterVerificationCode =
            findViewById(R.id.et_register_verification_code)
        mTvGetVerificationCode = findViewById(R.id.tv_get_verification_code)
        mEtRegisterPassword = findViewById(R.id.et_register_password)
        mIvShowPassword = findViewById(R.id.iv_show_password)
        mCbProtocol = findViewById(R.id.cb_protocol)
        val mBtRegister = findViewById<Button>(R.id.bt_register)

        // The mode changes only texts here; both flows use the same input fields.
        when (type) {
            1 -> {
                mTvRegisterTitle.setText(R.string.new_user_registration)
                mBtRegister.setText(R.string.register)
                mEtRegisterPassword?.setHint(R.string.please_input_a_password)
            }
            2 -> {
                mTvRegisterTitle.setText(R.string.forgot_password)
                mBtRegister.setText(R.string.reset_password)
                mEtRegisterPassword?.setHint(R.string.please_enter_the_new_password)
            }
        }

        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        mIvClearPhone?.setOnClickListener(this)
        mTvGetVerificationCode?.setOnClickListener(this)
        mIvShowPassword?.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_service_agreement).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_privacy_policy).setOnClickListener(this)
        mBtRegister.setOnClickListener(this)
        // Only the phone field is watched, so afterTextChanged always reacts to phone edits.
        mEtRegisterPhone?.addTextChangedListener(this)

    }

    /**
     * Dismisses the submit dialog before showing the message, so the form can be used again after
     * a failure.
     */
    override fun onError(msg: String) {
        mDialog?.dismiss()
        ToastUtil.showToast(msg)
    }

    override fun onLoginSuccess() {
        Utils.goHome(this)
    }

    override fun onUpdatePasswordSuccess() {
        finish()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_back -> finish()
            R.id.iv_clear_phone -> {
                mEtRegisterPhone?.setText("")
            }
            // The checks run in order (empty phone, no network, unticked agreement box), and each
            // one shows a toast and returns before any code is requested.
            R.id.tv_get_verification_code -> {
                val phone = BaseUtil.getTvText(mEtRegisterPhone)
                if (phone.isEmpty()) {
                    ToastUtil.showToast(getString(R.string.phonenull))
                    return
                }
                if (BaseUtil.networkIsNotConnected()) {
                    ToastUtil.showToast(BaseUtil.getResString(R.string.no_network_tips))
                    return
                }
                // If the checkbox is missing, this check is skipped; the submit branch treats a
                // missing checkbox as not ticked and refuses.
                if (mCbProtocol != null) {
                    if (!mCbProtocol!!.isChecked) {
                        ToastUtil.showToast(getString(R.string.please_read_and_agree_to_the_service_agreement_and_privacy_policy))
                        return
                    }
                }
                when(type){
                    1 -> {
                        if (blockPuzzleDialog == null) {
                            blockPuzzleDialog = BlockPuzzleDialog(activity).apply {
                                setOnResultsListener(this@RegisterActivity)
                            }
                        }
                        blockPuzzleDialog?.show()
                    }
                    // Reset mode has no captcha: the countdown starts and the presenter is asked
                    // for a code with type 2 right away.
                    2 -> {
                        if (countDownTimerUtils == null) {
                            countDownTimerUtils = CountDownTimerUtils(mTvGetVerificationCode, 60000)
                        }
                        countDownTimerUtils?.start()
                        mPresenter?.sendCode(phone, type)
                    }
                }


            }
            R.id.iv_show_password -> {
                // Switches between masked and plain display and swaps the eye icon to match the
                // new state.
                if (showPassword) {
                    mEtRegisterPassword?.transformationMethod = PasswordTransformationMethod.getInstance()
                    mIvShowPassword?.setImageResource(R.mipmap.ic_login_hide_password)
                    showPassword = false
                } else {
                    mEtRegisterPassword?.transformationMethod = HideReturnsTransformationMethod.getInstance()
                    mIvShowPassword?.setImageResource(R.mipmap.ic_login_show_password)
                    showPassword = true
                }
                // After the display change, places the cursor after the last character of the
                // password.
                mEtRegisterPassword?.setSelection(BaseUtil.getTvText(mEtRegisterPassword).length)
            }
            // Submission checks only the network and the agreement box; it does not check whether
            // the fields are filled.
            R.id.bt_register -> {
                if (BaseUtil.networkIsNotConnected()) {
                    ToastUtil.showToast(BaseUtil.getResString(R.string.no_network_tips))
                    return
                }
                if (mCbProtocol?.isChecked == true) {
                    mDialog?.show()
                    val phone = BaseUtil.getTvText(mEtRegisterPhone)
                    when (type) {
                        1 -> {
                            // The phone number is passed as both the user name and the mobile.
                            mPresenter?.register(
                                phone,
                                phone,
                                BaseUtil.getTvText(mEtRegisterPassword),
                                BaseUtil.getTvText(mEtRegisterVerificationCode)
                            )
                        }
                        2 -> {
                            // The order here is phone, code, password, while register takes the
                            // password before the code.
                            mPresenter?.retrievePwd(
                                phone,
                                BaseUtil.getTvText(mEtRegisterVerificationCode),
                                BaseUtil.getTvText(mEtRegisterPassword)
                            )
                        }
                    }
                } else {
                    ToastUtil.showToast(getString(R.string.please_read_and_agree_to_the_service_agreement_and_privacy_policy))
                }
            }
            // Both legal links open WebViewActivity with the page address in the "url" extra.
            R.id.tv_privacy_policy -> {
                val bundle = bundleOf("url" to "https://user.portal.example/privacyPolicy")
                startActivity(bundle, WebViewActivity::class.java)
            }
            R.id.tv_service_agreement -> {
                val bundle = bundleOf("url" to "https://user.portal.example/agreement")
                startActivity(bundle, WebViewActivity::class.java)
            }
        }
    }

    override fun initData() {
    }

    /**
     * If the extras bundle or the key is missing, type falls back to 1, the registration mode.
     */
    override fun getBundle(intent: Intent) {
        type = intent.extras?.getInt("type",1) ?: 1
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
    }

    /**
     * The clear icon is visible only while the phone field has text.
     */
    override fun afterTextChanged(s: Editable) {
        mIvClearPhone?.visibility = if (BaseUtil.getTvText(mEtRegisterPhone).isNotEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * Receives the puzzle dialog's result string, logs it, starts the shared countdown, and sends
     * the phone and result to the presenter to request the registration code.
     */
    override fun onResultsClick(result: String) {
        KLog.wLog(result)
        if (countDownTimerUtils == null) {
            countDownTimerUtils = CountDownTimerUtils(mTvGetVerificationCode, 60000)
        }
        countDownTimerUtils?.start()
        mPresenter?.sendRegisterCodeCv(BaseUtil.getTvText(mEtRegisterPhone), result)
    }

}
