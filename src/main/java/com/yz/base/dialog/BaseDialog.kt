/*
 * Inflates a layout into an untitled, transparent window. Callers can size it with setWidth or
 * show it docked at the bottom with showBottom.
 */
package com.yz.base.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import androidx.annotation.LayoutRes
import android.app.Activity

/**
 * A dialog showing the given layout on a transparent window, so the layout draws its own
 * background.
 */
open class BaseDialog(activity: Activity, @LayoutRes layout: Int) : Dialog(activity) {

    init {
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(layout)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    /**
     * Width as a fraction of the screen width (1.0 = full width).
     */
    fun setWidth(fraction: Double) {
        window?.let {
            it.attributes = it.attributes.apply {
                // For example, 0.8 on a 1080-pixel-wide screen gives 864 pixels; the height is
                // left as it was.
                width = (context.resources.displayMetrics.widthPixels * fraction).toInt()
            }
        }
    }

    /**
     * Shows the dialog full width at the bottom of the screen.
     */
    fun showBottom() {
        window?.let {
            it.setGravity(Gravity.BOTTOM)
            // Gravity and the full-width layout are set before show, so the dialog first appears
            // already docked.
            it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        show()
    }
}
