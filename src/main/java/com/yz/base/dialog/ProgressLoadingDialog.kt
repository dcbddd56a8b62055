/*
 * Builds its spinner-and-text content in code, without a layout file: a centred vertical box with
 * a rounded, translucent dark background. It cannot be dismissed by touching outside it. With a
 * null activity it uses ContextHolder's current activity, which throws if none is set.
 */
package com.yz.base.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.Window
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.yz.base.ContextHolder

/**
 * A spinner with a message ("加载中..." unless given), shown while a request runs. setTitle
 * changes the message.
 */
class ProgressLoadingDialog @JvmOverloads constructor(
    activity: Activity?,
    message: String = "加载中..."
) : Dialog(activity ?: ContextHolder.currentActivity) {

    private val messageView: TextView

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val density = context.resources.displayMetrics.density
        // This is 20 dp in pixels, for example 60 px at density 3. The message gets half of it, 30
        // px, as space above it.
        val padding = (20 * density).toInt()
        messageView = TextView(context).apply {
            text = message
            setTextColor(Color.WHITE)
            setPadding(0, padding / 2, 0, 0)
        }
        setContentView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setPadding(padding, padding, padding, padding)
            background = GradientDrawable().apply {
                setColor(Color.parseColor("#CC000000"))
                cornerRadius = 8 * density
            }
            addView(ProgressBar(context))
            addView(messageView)
        })
        // The window itself is transparent, so only the rounded box shows.
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        setCanceledOnTouchOutside(false)
    }

    override fun setTitle(title: CharSequence?) {
        // Title text is redirected to the message because the window has no title bar.
        messageView.text = title
    }
}
