/*
 * Shows the agreement prompt as a plain Dialog and reports every choice through Listener, leaving
 * navigation and the meaning of agree or decline to the caller.
 */
package com.example.totomohiro.hnstudy.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.example.totomohiro.hnstudy.R

/**
 * First-run dialog: the user opens the service agreement or the privacy policy, then agrees or
 * declines. It can't be dismissed any other way.
 */
class AgreementDialog(activity: AppCompatActivity, private val listener: Listener) : Dialog(activity) {

    /**
     * goAgreement and goPrivacyPolicy fire without closing the dialog, so it is still up when the
     * user comes back; confirm and cancel close it first.
     */
    interface Listener {
        fun goAgreement()
        fun goPrivacyPolicy()
        fun confirm()
        fun cancel()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_agreement)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        // The width is 85% of the screen width, so a 1080 px wide screen gives 918 px; the height
        // follows the content.
        window?.setLayout((context.resources.displayMetrics.widthPixels * 0.85).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        findViewById<TextView>(R.id.tv_agreement).setOnClickListener { listener.goAgreement() }
        findViewById<TextView>(R.id.tv_privacy_policy).setOnClickListener { listener.goPrivacyPolicy() }
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            // dismiss runs before the callback, so the listener can start another screen or finish
            // the activity with the dialog already closed.
            dismiss()
            listener.confirm()
        }
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
            listener.cancel()
        }
    }
}
