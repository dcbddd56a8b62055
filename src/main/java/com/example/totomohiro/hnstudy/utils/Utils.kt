/*
 * Provides UI helpers shared by screens. These include build version values cached on first read,
 * empty and footer views for BaseQuickAdapter lists, and WebView setup for loaded content. They
 * also end refresh animations, save a view as a PNG, and route a notice to the screen its payload
 * names. Most helpers accept nullable arguments and either return early or catch an exception and
 * log it through KLog instead of letting it propagate. In the WebView setup, the URL list given to
 * LoadDataWebViewClient is the same instance passed as urlList when the page calls showBigImg.
 */
package com.example.totomohiro.hnstudy.utils

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.totomohiro.hnstudy.BuildConfig
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.ui.activity.details.ActivityDetailsActivity
import com.example.totomohiro.hnstudy.ui.audition.details.AuditionDetailsActivity
import com.example.totomohiro.hnstudy.ui.cms.CmsDetailsActivity
import com.example.totomohiro.hnstudy.ui.course.details.CourseDetailsActivity
import com.example.totomohiro.hnstudy.ui.image.ShowImageActivity
import com.example.totomohiro.hnstudy.ui.main.MainActivity
import com.example.totomohiro.hnstudy.ui.notice.details.NoticeDetailsActivity
import com.example.totomohiro.hnstudy.ui.notice.list.NoticeListActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.yz.base.ContextHolder
import com.yz.base.util.KLog
import com.yz.net.bean.notice.Notice

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import kotlin.jvm.JvmStatic

import org.json.JSONObject

object Utils {

    /**
     * Copied from BuildConfig on first read. The getter is exposed to Java as versionNameValue so
     * its JVM name does not clash with the explicit getVersionName below.
     */
    @JvmStatic
    @get:JvmName("versionNameValue")
    var versionName: String? = null
        get() {
            if (field == null) {
                field = BuildConfig.VERSION_NAME
            }
            return field
        }
        private set

    fun getVersionName(): String? = versionName

    @JvmStatic
    var versionCode = 0
        get() {
            if (field == 0) {
                field = BuildConfig.VERSION_CODE
            }
            return field
        }
        private set

    /**
     * Uses the default empty layout. Both overloads need a non-null activity and a RecyclerView
     * whose parent is a ViewGroup. The view is inflated against that parent for its layout params
     * but is not attached to it.
     */
    fun setEmptyView(activity: Activity?, recyclerView: RecyclerView?, adapter: BaseQuickAdapter<*, *>?) =
            setEmptyView(activity, recyclerView, adapter, R.layout.layout_empty)

    fun setEmptyView(activity: Activity?, recyclerView: RecyclerView?, adapter: BaseQuickAdapter<*, *>?, @LayoutRes emptyLayout: Int) =
            adapter?.setEmptyView(activity!!.layoutInflater.inflate(emptyLayout, recyclerView?.parent as ViewGroup, false))

    /**
     * Has the same preconditions as setEmptyView. The footer text is replaced only when
     * footContent is non-empty; null or "" keeps the layout's own text.
     */
    fun setFootView(activity: Activity?, recyclerView: RecyclerView?, adapter: BaseQuickAdapter<*, *>?, footContent: CharSequence?) {
        val footerView = activity!!.layoutInflater.inflate(R.layout.layout_recycler_foot, recyclerView?.parent as ViewGroup, false)
        if (!footContent.isNullOrEmpty())
            footerView.findViewById<TextView>(R.id.tv_foot).text = footContent
        adapter?.setFooterView(footerView)
    }

    /**
     * Returns without doing anything when either argument is null. If a step throws, the exception
     * is logged and the settings applied before it stay in place.
     */
    fun setLoadDataWebViewSetting(webView: WebView?, activity: Activity?) = with(webView) {
        if (this == null || activity == null) return@with
        try {
            // The client and the JavaScript bridge share this list, so showBigImg passes along
            // whatever the list holds at the moment it is called.
            val urls: MutableList<String> = ArrayList()
            scrollBarStyle = View.SCROLLBARS_INSIDE_INSET
            val dm: DisplayMetrics = activity.resources.displayMetrics
            settings.run {
                // Chooses the default zoom from screen density: high gives FAR, medium gives
                // MEDIUM, and every other density, including xhdpi and above, gives CLOSE.
                when (dm.densityDpi) {
                    DisplayMetrics.DENSITY_HIGH -> defaultZoom = WebSettings.ZoomDensity.FAR
                    DisplayMetrics.DENSITY_MEDIUM -> defaultZoom = WebSettings.ZoomDensity.MEDIUM
                    else -> defaultZoom = WebSettings.ZoomDensity.CLOSE
                }
                // Pinch zoom stays available, while the on-screen zoom buttons are hidden.
                builtInZoomControls = true
                setDisplayZoomControls(false)
                blockNetworkImage = false //显示图片
                javaScriptEnabled = true //支持js
                cacheMode = WebSettings.LOAD_DEFAULT //使用默认缓存模式
                // File, content, DOM storage and database access are all turned off for pages
                // shown here.
                allowFileAccess = false
                allowContentAccess = false
                domStorageEnabled = false
                setDatabaseEnabled(false) //禁用数据库存储
                useWideViewPort = false
                defaultTextEncodingName = "UTF-8" //设置编码格式
                loadWithOverviewMode = true
                layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
                // Compatibility mode lets the WebView load some non-secure subresources inside a
                // secure page, as the WebView itself decides.
                mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            }
            webViewClient = LoadDataWebViewClient(activity, this, urls)
            // Download requests are only logged; no download is started.
            setDownloadListener { url, _, _, _, _ -> KLog.dLog("DownloadUrl=$url") }
            // Pages reach this bridge as jsCallJavaObj. Only methods marked @JavascriptInterface
            // can be called from script. showBigImg opens ShowImageActivity with the clicked url
            // and the shared url list.
            addJavascriptInterface(object : JsCallJavaObj {
                @JavascriptInterface
                override fun showBigImg(url: String?) = activity.startActivity(Intent(activity, ShowImageActivity::class.java).putExtras(bundleOf("url" to url, "urlList" to urls)))
            }, "jsCallJavaObj")
        } catch (e: Exception) {
            KLog.eLog(e)
        }
    }

    /**
     * Ends only the animation that is running. A null layout does nothing.
     */
    fun refreshFinish(refreshLayout: SmartRefreshLayout?) = with(refreshLayout) {
        if (this?.isRefreshing == true) finishRefresh()
        if (this?.isLoading == true) finishLoadMore()
    }

    /**
     * Draws the view onto a white-backed PNG at savePathName, then broadcasts a media-scanner
     * request for that file. Only IOException is caught here.
     */
    fun saveView(view: View, savePathName: String?) = with(view) {
        try {
            val bitmap = viewConversionBitmap() // 把一个View转换成图片
            val file = savePathName?.let { File(it) }
            val fileOutputStream = FileOutputStream(file) // 保存图片
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream)
            fileOutputStream.flush()
            fileOutputStream.close()
            destroyDrawingCache()
            // 保存图片后发送广播通知更新数据库
            ContextHolder.currentActivity.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE).setData(Uri.fromFile(file)))
        } catch (e: IOException) {
            KLog.eLog(e)
        }
    }

    /**
     * The bitmap takes the view's current laid-out size, so the view must already be laid out with
     * non-zero width and height, which createBitmap requires.
     */
    private fun View.viewConversionBitmap(): Bitmap {
        KLog.eLog("width: $width height: $height")
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // 绘制成白色背景
        canvas.drawColor(Color.WHITE)
        draw(canvas)
        return bitmap
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP returns to an existing MainActivity in the task by finishing the
     * activities above it. The calling activity then finishes itself.
     */
    @JvmStatic
    fun goHome(activity: AppCompatActivity) = with(activity) {
        try {
            startActivity(Intent(this, MainActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
            finish()
        } catch (e: Exception) {
            KLog.eLog(e)
        }
    }

    /**
     * A null notice or a noticeId of 0 opens the notice list, and an empty extra opens notice
     * details by noticeId. Otherwise, extra is parsed as JSON, with id defaulting to "1" and type
     * defaulting to 1.
     */
    fun dealNotice(notice: Notice?, activity: AppCompatActivity?) = with(notice) { try {
        if (this != null && noticeId != 0L) {
            if (extra.isNullOrEmpty())
                activity?.startActivity(Intent(activity, NoticeDetailsActivity::class.java).putExtras(bundleOf("noticeId" to noticeId)))
            else {
                val idAndType = JSONObject(extra ?: "{}").run {
                    optString("id", "1") to optInt("type", 1)
                }
                // Types 1, 2 and 4 convert id to Int, type 3 converts it to Long, and any other
                // type falls back to notice details. For example, {"id":"25","type":3} opens
                // CourseDetailsActivity with courseId 25L. Malformed JSON or a non-numeric id
                // throws, the catch only logs it, and no screen opens.
                when (idAndType.second) {
                    1 -> activity?.startActivity(Intent(activity, ActivityDetailsActivity::class.java).putExtras(bundleOf("id" to idAndType.first.toInt())))
                    2 -> activity?.startActivity(Intent(activity, CmsDetailsActivity::class.java).putExtras(bundleOf("cmsId" to idAndType.first.toInt())))
                    3 -> activity?.startActivity(Intent(activity, CourseDetailsActivity::class.java).putExtras(bundleOf("courseId" to idAndType.first.toLong())))
                    4 -> activity?.startActivity(Intent(activity, AuditionDetailsActivity::class.java).putExtras(bundleOf("trialId" to idAndType.first.toInt())))
                    else -> activity?.startActivity(Intent(activity, NoticeDetailsActivity::class.java).putExtras(bundleOf("noticeId" to noticeId)))
                }
            }
        } else activity?.startActivity(Intent(activity, NoticeListActivity::class.java))
    } catch (e: Exception) {
        KLog.eLog(e)
    } }

    /**
     * Declares the method that page script calls through the bridge registered in
     * setLoadDataWebViewSetting.
     */
    private interface JsCallJavaObj {
        fun showBigImg(url: String?)
    }
}
