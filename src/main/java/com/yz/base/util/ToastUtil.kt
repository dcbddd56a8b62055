/*
 * Shows toasts on the main thread with the application context, so no screen is needed.
 */
package com.yz.base.util

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.yz.base.ContextHolder

object ToastUtil {

    private val handler = Handler(Looper.getMainLooper())

    /**
     * Shows a short toast; callable from any thread. Nothing is shown for empty text.
     */
    @JvmStatic
    fun showToast(msg: String?) {
        if (msg.isNullOrEmpty()) return
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(ContextHolder.applicationContext, msg, Toast.LENGTH_SHORT).show()
        } else {
            // The repost runs showToast again on the main thread, where the first branch shows it.
            handler.post { showToast(msg) }
        }
    }
}
