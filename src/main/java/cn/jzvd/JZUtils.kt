/*
 * Stateless helpers for the player views: the text for the time labels, and the lookup of the
 * hosting activity that fullscreen and orientation changes need.
 */
package cn.jzvd

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import java.util.Locale

object JZUtils {

    /**
     * Milliseconds as "mm:ss", or "hh:mm:ss" from one hour on. Negative values read as 0.
     */
    @JvmStatic
    fun stringForTime(timeMs: Long): String {
        // Example: 3725000 ms is 3725 s, i.e. 1 h 2 min 5 s, printed as 1:02:05; 65000 ms prints
        // as 01:05.
        val totalSeconds = timeMs.coerceAtLeast(0) / 1000
        val seconds = totalSeconds % 60
        val minutes = totalSeconds / 60 % 60
        val hours = totalSeconds / 3600
        return if (hours > 0) {
            // Locale.US keeps ASCII digits whatever the device locale is.
            String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
        } else {
            String.format(Locale.US, "%02d:%02d", minutes, seconds)
        }
    }

    /**
     * The activity a view's context belongs to, unwrapping ContextWrappers; null if there is none.
     */
    @JvmStatic
    fun scanForActivity(context: Context?): Activity? {
        var c = context
        while (c != null) {
            if (c is Activity) return c
            // A context that is neither an Activity nor a wrapper, such as the application
            // context, ends the search with null.
            c = if (c is ContextWrapper) c.baseContext else null
        }
        return null
    }
}
