/*
 * Provides static helpers shared across screens. Those that touch resources or system services
 * read the application context from ContextHolder, so it must be set before they run. The
 * top-level functions at the end forward to BaseUtil, KLog and DateTimeUtils for shorter Kotlin
 * calls.
 */
package com.yz.base.util

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.Build
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.webkit.WebView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.yz.base.Constant
import com.yz.base.ContextHolder
import java.util.Date

/**
 * 通用工具类
 */
object BaseUtil {

    /**
     * Request code of the storage permission request; the update screen waits for this code.
     */
    const val STORAGE_REQUEST_CODE = 7771

    @JvmStatic
    fun getResString(@StringRes id: Int, vararg args: Any?): String {
        val context = ContextHolder.applicationContext
        // With no args the plain string is returned, so a literal % in it is never read as a
        // format mark.
        return if (args.isEmpty()) context.getString(id) else context.getString(id, *args)
    }

    @JvmStatic
    fun getResColor(@ColorRes id: Int): Int = ContextCompat.getColor(ContextHolder.applicationContext, id)

    /**
     * The view's text without surrounding blanks; "" for a null view.
     */
    @JvmStatic
    fun getTvText(view: TextView?): String = view?.text?.toString()?.trim() ?: ""

    /**
     * Works like getTvText but for the hint, and gives "" when the view or its hint is null.
     */
    @JvmStatic
    fun getTvHint(view: TextView?): String = view?.hint?.toString()?.trim() ?: ""

    @Suppress("DEPRECATION")
    @JvmStatic
    fun networkIsNotConnected(): Boolean {
        // Returns true when there is no connectivity service, no active network, or the active
        // network is not connected.
        val cm = ContextHolder.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return cm?.activeNetworkInfo?.isConnected != true
    }

    /**
     * Asks for the storage permissions not yet granted (with MANAGE_EXTERNAL_STORAGE from Android 11).
     */
    @JvmStatic
    fun requestStoragePermissions(activity: AppCompatActivity?) {
        activity ?: return
        val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) Constant.R_STORAGE_PERMISSION else Constant.STORAGE_PERMISSION
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        // Only missing permissions are asked for. When all are granted, no dialog appears and no
        // result arrives for STORAGE_REQUEST_CODE.
        if (missing.isNotEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toTypedArray(), STORAGE_REQUEST_CODE)
        }
    }

    /**
     * Shows an HTML fragment fitted to the screen width, images included.
     */
    @JvmStatic
    fun loadDataWithBaseURLAddHead(webView: WebView?, html: String?) {
        // The viewport tag and the img rule shrink wide images to the screen width while keeping
        // their aspect.
        val head = "<head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\">" +
                "<style>img{max-width:100%;height:auto;}</style></head>"
        // A null html gives an empty body.
        webView?.loadDataWithBaseURL(null, "<html>$head<body>${html ?: ""}</body></html>", "text/html", "utf-8", null)
    }

    /**
     * The lower-case extension of a file name or URL ("pdf"), or "" when it has none.
     */
    @JvmStatic
    fun getFileExtension(url: String?): String? {
        // The query and path are cut first, so "dir/File.PDF?v=2" gives "File.PDF" and then "pdf".
        // A null url gives null, and a name without a dot gives "".
        val name = url?.substringBefore('?')?.substringAfterLast('/') ?: return null
        return name.substringAfterLast('.', "").lowercase()
    }

    /**
     * A copy of the array without the element at index.
     */
    @JvmStatic
    fun deleteStrWithIndex(array: Array<String?>, index: Int): Array<String?> =
        array.filterIndexed { i, _ -> i != index }.toTypedArray()

    /**
     * Colours the first character (the "*" of a required field) red.
     */
    @JvmStatic
    fun spanStartRed(view: TextView?) {
        val text = view?.text ?: return
        // Empty text is skipped because the span covers the first character, index 0 to 1.
        if (text.isEmpty()) return
        view.text = SpannableString(text).apply {
            setSpan(ForegroundColorSpan(Color.RED), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    /**
     * Returns false once the activity is finishing or destroyed, so callers can skip UI work on a
     * closing screen.
     */
    @JvmStatic
    fun activityIsNotDestroy(activity: AppCompatActivity): Boolean = !activity.isFinishing && !activity.isDestroyed
}

fun Throwable.eLog() = KLog.eLog(this)

fun String.dLog() = KLog.dLog(this)

fun getResString(@StringRes id: Int, vararg args: Any?): String = BaseUtil.getResString(id, *args)

fun dateToTime(format: String, date: Date): String = DateTimeUtils.dateToTime(format, date)
