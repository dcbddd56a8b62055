/*
 * Shows a message with a left (cancel) button and a right (sure) button, and this class's onClick
 * handles taps on both. Each setter returns the dialog itself, so calls can be chained, e.g.
 * WarnDialog(a, msg).leftText("No", l1).rightListener(l2). A button tap first dismisses the
 * dialog, then calls the listener stored for that button if one was set.
 */
package com.yz.base.dialog

import android.view.View
import androidx.annotation.ColorInt
import androidx.fragment.app.FragmentActivity
import com.google.android.material.textview.MaterialTextView
import com.yz.base.R

class WarnDialog(activity: FragmentActivity, content: String?) : BaseDialog(activity, R.layout.dialog_warn), View.OnClickListener {
    private val tvCancel: MaterialTextView?
    private val tvSure: MaterialTextView?
    private var cancelListener: OnDialogCancelClickListener? = null
    private var sureListener: OnDialogSureClickListener? = null

    init {
        findViewById<MaterialTextView>(R.id.tv_content)?.apply {
            // A null content shows an empty message.
            text = content ?: ""
        }
        tvCancel = findViewById(R.id.tv_cancel)
        tvSure = findViewById(R.id.tv_sure)
        tvCancel?.setOnClickListener(this)
        tvSure?.setOnClickListener(this)
    }

    /**
     * Hides the left button and the view1 view, leaving only the right button.
     */
    fun showSingle(): WarnDialog {
        tvCancel?.visibility = View.GONE
        findViewById<View>(R.id.view1)?.visibility = View.GONE
        return this
    }

    /**
     * Passes null text, so the button keeps its layout label and only the listener changes.
     */
    fun leftListener(listener: OnDialogCancelClickListener?) = leftText(null, listener)

    fun leftTextColor(@ColorInt color: Int) = apply {
        tvCancel?.setTextColor(color)
    }

    fun leftText(text: String?, listener: OnDialogCancelClickListener?) = apply {
        text?.let {
            tvCancel?.text = it
        }
        cancelListener = listener
    }

    fun rightListener(listener: OnDialogSureClickListener?) = rightText(null, listener)

    fun rightText(text: String?, listener: OnDialogSureClickListener?) = apply {
        text?.run {
            tvSure?.text = this
        }
        sureListener = listener
    }

    /**
     * Matches the tapped view's id against each button's id; a tap on a button with no stored
     * listener still dismisses the dialog.
     */
    override fun onClick(v: View) {
        dismiss()
        when (v.id) {
            tvCancel?.id -> cancelListener?.onDialogLeftClick()
            tvSure?.id -> sureListener?.onDialogRightClick()
        }
    }

    interface OnDialogCancelClickListener {
        fun onDialogLeftClick()
    }

    interface OnDialogSureClickListener {
        fun onDialogRightClick()
    }
}
