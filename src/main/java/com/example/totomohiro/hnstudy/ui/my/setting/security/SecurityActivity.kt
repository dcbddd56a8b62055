/*
 * Shows the account and security menu. initView makes this activity the click listener for three
 * text views, and onClick opens the matching screen for changing the phone number, changing the
 * password or removing the account. initData loads nothing.
 */
package com.example.totomohiro.hnstudy.ui.my.setting.security

import android.os.Bundle
import android.view.View

import androidx.annotation.LayoutRes

import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.ui.my.setting.security.modify.phone.ModifyPhoneNumberActivity
import com.example.totomohiro.hnstudy.ui.my.setting.security.modify.pwd.PasswordModifyActivity
import com.example.totomohiro.hnstudy.ui.my.setting.security.remove.RemoveAccountActivity
import com.yz.base.BaseActivity

/**
 * 账号与安全
 */
class SecurityActivity @JvmOverloads constructor(@field:LayoutRes @param:LayoutRes private val layoutRes: Int = R.layout.activity_security) : BaseActivity(), View.OnClickListener {
    override fun getLayoutRes(): Int {
        return layoutRes
    }

    override fun setTitle(): String {
        return getString(R.string.account_and_security)
    }

    /**
     * Each id registered here needs a matching branch in onClick, or taps on that view are
     * ignored.
     */
    override fun initView(savedInstanceState: Bundle?) {
        findViewById<View>(R.id.tv_modify_mobile_number).setOnClickListener(this)
        findViewById<View>(R.id.tv_change_password).setOnClickListener(this)
        findViewById<View>(R.id.tv_account_cancellation).setOnClickListener(this)
    }

    override fun initData() {}

    /**
     * Each branch starts its target activity through BaseActivity's startActivity overload without
     * passing any extras.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.tv_modify_mobile_number -> {
                startActivity(ModifyPhoneNumberActivity::class.java)
            }
            R.id.tv_change_password -> {
                startActivity(PasswordModifyActivity::class.java)
            }
            R.id.tv_account_cancellation -> {
                startActivity(RemoveAccountActivity::class.java)
            }
        }
    }
}
