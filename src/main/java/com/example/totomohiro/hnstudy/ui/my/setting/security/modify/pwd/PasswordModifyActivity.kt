/*
 * Screen for changing the user's password, with three fields for the old, new and repeated
 * password. Each field has a clear icon that shows only while the field has text and empties the
 * field when tapped. The confirm button reads all three fields and passes them to the presenter's
 * modifyPwd only when none is empty; otherwise it shows a toast. The presenter calls onSuccess
 * after the server accepts the change, and the screen then finishes. initView must run before any
 * click, because it looks up the views and registers this activity as the one click listener for
 * the button and all three icons.
 */
package com.example.totomohiro.hnstudy.ui.my.setting.security.modify.pwd

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView

import com.example.totomohiro.hnstudy.R
import com.yz.base.mvp.BaseMVPActivity
import com.yz.base.util.BaseUtil
import com.yz.base.util.ToastUtil

/**
 * The layout id is a constructor parameter with a default, so getLayoutRes returns whatever id was
 * passed, or the password layout if none was.
 */
class PasswordModifyActivity(private val layoutRes: Int = R.layout.activity_password_modify) :
    BaseMVPActivity<PasswordModifyContract.View, PasswordModifyPresenter>(),
    PasswordModifyContract.View, View.OnClickListener  {

    private var mEtOldPassword : EditText? = null
    private var mIvClearOld : ImageView? = null

    private var mEtNewPassword : EditText? = null
    private var mIvClearNew : ImageView? = null

    private var mEtNewPassword2 : EditText? = null
    private var mIvClearNew2 : ImageView? = null

    override fun getLayoutRes() = layoutRes

    override fun getBundle(intent: Intent) {

    }

    override fun setTitle(): String =  getString(R.string.change_password)

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<View>(R.id.bt_confirm).setOnClickListener(this)

        mEtOldPassword = findViewById(R.id.et_old_password)
        mIvClearOld = findViewById(R.id.iv_clear_old)

        mEtNewPassword = findViewById(R.id.et_new_password)
        mIvClearNew = findViewById(R.id.iv_clear_new)

        mEtNewPassword2 = findViewById(R.id.et_new_password_2)
        mIvClearNew2 = findViewById(R.id.iv_clear_new_2)


        mEtOldPassword?.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            // This runs after every edit, including the setText("") done by the clear icon, so
            // clearing a field also hides its icon again.
            override fun afterTextChanged(s: Editable) {
                mIvClearOld?.visibility =
                    if (BaseUtil.getTvText(mEtOldPassword).isEmpty()) View.GONE else View.VISIBLE
            }
        })

        mEtNewPassword?.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                mIvClearNew?.visibility =
                    if (BaseUtil.getTvText(mEtNewPassword).isEmpty()) View.GONE else View.VISIBLE
            }
        })

        mEtNewPassword2?.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                mIvClearNew2?.visibility =
                    if (BaseUtil.getTvText(mEtNewPassword2).isEmpty()) View.GONE else View.VISIBLE
            }
        })

        mIvClearOld?.setOnClickListener(this)
        mIvClearNew?.setOnClickListener(this)
        mIvClearNew2?.setOnClickListener(this)
    }

    override fun initData() {

    }

    /**
     * One handler serves the confirm button and the three clear icons, dispatching by view id; any
     * other id falls into the empty else branch.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.bt_confirm -> {
                val oldPwd = BaseUtil.getTvText(mEtOldPassword)
                val newPwd = BaseUtil.getTvText(mEtNewPassword)
                val againPwd = BaseUtil.getTvText(mEtNewPassword2)
                // Only emptiness is checked here: old "a", new "b" and repeat "" shows the toast
                // and sends nothing, while any three non-empty values go to the presenter as
                // entered.
                if (oldPwd.isNotEmpty() && newPwd.isNotEmpty() && againPwd.isNotEmpty()) {

                    // If mPresenter is null, the tap has no effect.
                    mPresenter?.modifyPwd(oldPwd, newPwd, againPwd)
                } else {
                    ToastUtil.showToast(getString(R.string.infornull))
                }
            }
            R.id.iv_clear_old -> {
                mEtOldPassword?.setText("")
            }
            R.id.iv_clear_new -> {
                mEtNewPassword?.setText("")
            }
            R.id.iv_clear_new_2 -> {
                mEtNewPassword2?.setText("")
            }
            else -> {}
        }
    }

    /**
     * The presenter calls this only after the update request succeeds, so finishing here leaves
     * the screen only on a confirmed change.
     */
    override fun onSuccess() {
        finish()
    }

}
