/*
 * Holds process-wide context that BaseUtil, CrashHandler and ProgressLoadingDialog read. The
 * activity is held weakly, so a closed screen can still be collected, and setting it also fills in
 * the application context if none was set. Both getters throw IllegalStateException rather than
 * return null when nothing is available.
 */
package com.yz.base

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import java.lang.ref.WeakReference

/**
 * Holds the application context (set by the Application) and the activity in front (set by
 * BaseActivity). Both the property and the getter/setter spellings are offered.
 */
object ContextHolder {

    private var appContext: Context? = null
    private var activityRef: WeakReference<AppCompatActivity>? = null

    val applicationContext: Context
        /**
         * JvmName keeps these property getters from clashing on the JVM with
         * getApplicationContext() and getCurrentActivity().
         */
        @JvmName("applicationContextValue") get() = getApplicationContext()

    val currentActivity: AppCompatActivity
        @JvmName("currentActivityValue") get() = getCurrentActivity()

    /**
     * Falls back to the current activity's application context, so reads work even if the setter
     * was never called.
     */
    @JvmStatic
    fun getApplicationContext(): Context =
        appContext ?: activityRef?.get()?.applicationContext ?: error("ContextHolder: no application context set")

    @JvmStatic
    fun setApplicationContext(context: Context) {
        appContext = context.applicationContext ?: context
    }

    @JvmStatic
    fun getCurrentActivity(): AppCompatActivity =
        activityRef?.get() ?: error("ContextHolder: no current activity")

    @JvmStatic
    fun setCurrentActivity(activity: AppCompatActivity) {
        // A new activity replaces the previous one. Once that activity is collected,
        // getCurrentActivity throws.
        activityRef = WeakReference(activity)
        if (appContext == null) appContext = activity.applicationContext
    }
}
