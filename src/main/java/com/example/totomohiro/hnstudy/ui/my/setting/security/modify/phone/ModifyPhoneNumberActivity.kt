/*
 * Shows the stored phone number in masked form, with a button that opens
 * ChangePhoneNumberActivity, where the actual change happens.
 */
package com.example.totomohiro.hnstudy.ui.my.setting.security.modify.phone

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.example.totomohiro.hnstudy.R
import com.yz.base.BaseActivity
import com.yz.base.util.SpUtil

class ModifyPhoneNumberActivity(@LayoutRes private val layoutRes: Int = R.layout.activity_modify_phone_number)
    :BaseActivity(){
    private var mTvPhone: TextView? = null

    override fun setTitle(): String = getString(R.string.modify_mobile_number)

    override fun getLayoutRes(): Int = layoutRes

    override fun initView(savedInstanceState: Bundle?) {
        setTopBarBackgroundWhite()
        findViewById<View>(R.id.bt_change_phone_number).setOnClickListener {
            startActivity(ChangePhoneNumberActivity::class.java)
            // Finishing here means leaving the change screen does not return to this one.
            finish()
        }
        mTvPhone = findViewById(R.id.tv_phone)
    }

    override fun initData() {
        val phone: String? = SpUtil.getSp("phone").getString("phone","")
        // An empty stored value leaves the label as the layout defines it.
        if (phone?.isEmpty() == true) {
            return
        }
        phone?.let {
            val phoneNumber: String = if (phone.contains(" ")) {
                phone.replace(" ", "")
            } else {
                phone
            }
            val ms = StringBuilder(phoneNumber)
            // Same masking as ChangePhoneNumberActivity, e.g. "13812345678" becomes "138****5678",
            // but shown without the prefix.
            ms.replace(3, 7, "****")
            mTvPhone?.text = ms.toString()
        }
    }
}
