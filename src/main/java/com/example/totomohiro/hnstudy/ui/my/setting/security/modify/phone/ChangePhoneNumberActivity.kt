/*
 * Runs a two-step phone-number change: first the stored number is confirmed with an SMS code, then
 * a new number and its own code are submitted. The isFirst flag decides what each button does. The
 * presenter moves the screen forward through verifyCodeSuccess, which switches the views to step
 * two and resets the code button, and through updateMobileSuccess, which leaves the screen. The
 * stored number read in initData stays in phone and is reused for both the step-one check and the
 * final update.
 */
package com.example.totomohiro.hnstudy.ui.my.setting.security.modify.phone

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.utils.CountDownTimerUtils
import com.example.totomohiro.hnstudy.utils.Utils
import com.yz.base.mvp.BaseMVPActivity
import com.yz.base.util.BaseUtil
import com.yz.base.util.SpUtil
import com.yz.base.util.ToastUtil

/**
 * Every constructor parameter has a default, so Kotlin also emits the no-argument constructor the
 * platform needs to create the activity.
 */
class ChangePhoneNumberActivity(@LayoutRes private val layoutRes: Int = R.layout.activity_change_phone_number):BaseMVPActivity<
        ChangePhoneNumberContract.View,
        ChangePhoneNumberPresenter>(),
        ChangePhoneNumberContract.View, View.OnClickListener, TextWatcher{

    private var mTvTips: TextView? = null
    private var mTvPhone: TextView? = null
    private var mEtNewPhone: EditText? = null
    private var mIvClearPhone: ImageView? = null
    private var mEtVerificationCode: EditText? = null
    private var mTvGetVerificationCode: TextView? = null
    private var mBtChangePhone: Button? = null
    private var phone: String? = null
    // true while the old number is being verified, false once the new number is entered
    private var isFirst: Boolean = true
    /**
     * Created on the first code request, reused for later taps in the same step, and set to null
     * after step one so step two builds a fresh 60-second countdown.
     */
    private var mCountDownTimerUtils: CountDownTimerUtils? = null


    override fun getLayoutRes(): Int = layoutRes

    override fun setTitle(): String = ""

    /**
     * No extras are read; the old number comes from the "phone" preference in initData.
     */
    override fun getBundle(intent: Intent) {
    }

    override fun initView(savedInstanceState: Bundle?) {
        setTopBarBackgroundWhite()
        mTvTips = findViewById(R.id.tv_tips)
        mTvPhone = findViewById(R.id.tv_phone)
        mEtNewPhone = findViewById(R.id.et_new_phone)
        mIvClearPhone = findViewById(R.id.iv_clear_phone)
        mEtVerificationCode = findViewById(R.id.et_verification_code)
        mTvGetVerificationCode = findViewById(R.id.tv_get_verification_code)
        mBtChangePhone = findViewById(R.id.bt_change_phone)
        mIvClearPhone?.setOnClickListener(this)
        mTvGetVerificationCode?.setOnClickListener(this)
        mBtChangePhone?.setOnClickListener(this)
        mEtNewPhone?.addTextChangedListener(this)
    }

    override fun initData() {
        // With the empty default, a missing preference leaves phone empty and the number label
        // untouched.
        var phoneNumber: String? = SpUtil.getSp("phone").getString("phone", "")
        this.phone = phoneNumber
        if (!phoneNumber.isNullOrEmpty()){
            // Removing spaces keeps the masking offsets and the value sent to the server free of
            // formatting, e.g. "138 1234 5678" becomes "13812345678".
            phoneNumber =
                if (phoneNumber.contains(" ")) {
                    phoneNumber.replace(" ", "")
            }else{
                phoneNumber
            }
            this.phone = phoneNumber
            val ms = StringBuilder(phoneNumber)
            // Overwrites indexes 3 to 6, so "13812345678" is shown as "138****5678".
            ms.replace(3, 7, "****")
            mTvPhone?.text="+86 $ms"
        }
    }

    override fun onClick(view: View) {
        when(view.id){
            R.id.iv_clear_phone -> mEtNewPhone?.setText("")
            R.id.tv_get_verification_code -> {
                if (BaseUtil.networkIsNotConnected()) {
                    ToastUtil.showToast(
                        BaseUtil.getResString(
                            R.string.no_network_tips
                        )
                    )
                    return
                }
                if (mCountDownTimerUtils == null) {
                    mCountDownTimerUtils = CountDownTimerUtils(
                        mTvGetVerificationCode,
                        60000L
                    )
                }
                // The step decides which number the code goes to: the stored one in step one, the
                // typed one in step two.
                if (isFirst) {
                    // The countdown starts as soon as the request is made, not when it succeeds,
                    // so it also runs after a failed send.
                    mPresenter?.sendCodeOld(phone)
                    mCountDownTimerUtils?.start()
                } else {
                    // An empty new number is rejected before any request is sent or any countdown
                    // starts.
                    val newPhone: String = BaseUtil.getTvText(mEtNewPhone)
                    if (newPhone.isEmpty()) {
                        ToastUtil.showToast(
                            getString(R.string.phonenull)
                        )
                        return
                    }
                    mPresenter?.sendCodeNew(newPhone)
                    mCountDownTimerUtils?.start()
                }
            }
            R.id.bt_change_phone -> {
                // The code is read once and checked in both steps, since each step sends a code to
                // the server.
                val code: String = BaseUtil.getTvText(mEtVerificationCode)
                if (isFirst) {
                    if (code.isEmpty()) {
                        ToastUtil.showToast(
                            getString(R.string.please_enter_the_verification_code)
                        )
                        return
                    }
                    // Success arrives through verifyCodeSuccess, which flips isFirst so the next
                    // press takes the update branch.
                    mPresenter?.verifyCode(
                        phone,
                        code
                    )
                } else {
                    val newPhone: String = BaseUtil.getTvText(mEtNewPhone)
                    if (newPhone.isEmpty()) {
                        ToastUtil.showToast(
                            getString(R.string.phonenull)
                        )
                        return
                    }
                    if (code.isEmpty()) {
                        ToastUtil.showToast(
                            getString(R.string.please_enter_the_verification_code)
                        )
                        return
                    }
                    // The stored old number goes along as the third argument, so this relies on
                    // phone still holding the value set in initData.
                    mPresenter?.upDateMobile(
                        newPhone,
                        code
                    , phone)
                }
            }
        }
    }

    /**
     * The clear icon is shown only while the new-number field has text; the other two TextWatcher
     * methods are left empty.
     */
    override fun afterTextChanged(s: Editable) {
        mIvClearPhone?.visibility = if (BaseUtil.getTvText(mEtNewPhone).isNotEmpty()) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
    }

    /**
     * Called by the presenter only after the old-number code is accepted.
     */
    override fun verifyCodeSuccess() {
        // From here on, both onClick branches take their else path for the rest of the activity's
        // life.
        isFirst = false
        mTvTips?.setText(R.string.fill_in_the_new_mobile_number)
        mTvPhone?.visibility = View.GONE
        mEtNewPhone?.visibility = View.VISIBLE
        // Clears the step-one code so it is not submitted with the new number.
        mEtVerificationCode?.setText("")
        mBtChangePhone?.setText(com.yz.base.R.string.confirm)
        // The get-code button's text, colour and enabled state are restored by hand after
        // cancelling, so the new number can request a code at once.
        mCountDownTimerUtils?.cancel()
        mTvGetVerificationCode?.setTextColor(
            BaseUtil.getResColor(
                R.color.ff4791ff
            )
        )
        mTvGetVerificationCode?.setText(R.string.get_verification_code)
        mTvGetVerificationCode?.isEnabled = true
        mTvGetVerificationCode?.isClickable = true
        mCountDownTimerUtils = null
    }

    /**
     * Called only after the update request succeeds.
     */
    override fun updateMobileSuccess() {
        Utils.goHome(this)
    }
}
