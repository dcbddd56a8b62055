/*
 * Base screen for the update flow. initView registers the screen on the default EventBus, makes
 * the status bar transparent and has the content's child groups fit system windows. Subclasses
 * supply the layout id and showDefaultDialog, and may override receiveEvent to get UpdateEvent
 * posts on the main thread. cancelUpdate and checkForceUpdate act on the builder that
 * UpdateVersionService holds.
 */
package com.yz.update.ui

import android.graphics.Color
import android.os.Bundle
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import com.yz.base.BaseActivity
import com.yz.update.UpDateUtils
import com.yz.update.UpdateEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class UpdateBaseActivity(private val layout: Int = 0) : BaseActivity() {

    /** The screen's dialog, dismissed with the screen. */
    protected var dialog: AlertDialog? = null

    override fun getLayoutRes(): Int {
        return layout
    }

    override fun setTitle(): String {
        return ""
    }

    override fun initView(savedInstanceState: Bundle?) {

        // The check keeps a second initView call from registering twice, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        window.statusBarColor = Color.TRANSPARENT

        // With the status bar transparent, each child ViewGroup is padded below it so content is
        // not drawn under it.
        val mContentView = this.findViewById<ViewGroup>(Window.ID_ANDROID_CONTENT)
        for (i in 0 until mContentView.childCount) {
            val mChildView = mContentView.getChildAt(i)
            if (mChildView is ViewGroup) {
                mChildView.fitsSystemWindows = true
                mChildView.clipToPadding = true
            }
        }
    }


    override fun initData() {

    }

    protected fun checkForceUpdate() {
        // A listener exists only for forced updates; calling it finishes the activity that ran the
        // check, then this screen closes as well.
        if (UpdateVersionService.builder?.forceUpdateListener != null) {
            UpdateVersionService.builder?.forceUpdateListener?.onShouldForceUpdate()
            finish()
        }
    }

    /** Cancelling drops the download missions and closes the screen (a forced update also ends its caller). */
    protected fun cancelUpdate() {
        checkForceUpdate()
        UpDateUtils.cancelAllMission()
        finish()
    }

    override fun onDestroy() {
        dialog?.dismiss()
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun receiveEvent(updateEvent: UpdateEvent<*>) {

    }

    abstract fun showDefaultDialog()
}
