/*
 * Hosts a shop page in a WebView that receives the saved token both as cookies and through a
 * JavaScript bridge. initView sets the cookies and configures the WebView. It installs a
 * WebViewClient that hands weixin pay links to another app and remembers the pay redirect, then
 * loads the page and attaches a chrome client for progress, JS dialogs and console logging. When
 * the user returns after paying, onResume loads the remembered redirect once. Back navigation
 * walks WebView history first, and onDestroy clears the cache and web storage.
 */
package com.example.totomohiro.hnstudy.ui.web

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.JavascriptInterface
import android.webkit.JsResult
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebStorage
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.example.totomohiro.hnstudy.R
import com.yz.base.BaseActivity
import com.yz.base.dialog.WarnDialog
import com.yz.base.util.BaseUtil
import com.yz.base.util.KLog
import com.yz.base.util.SpUtil

/**
 * webView
 */
class ShopWebActivity(private val layoutRes: Int = R.layout.activity_shop_web) :
    BaseActivity() {

    private var mWebView: WebView? = null
    private var progressBar: ProgressBar? = null
    /**
     * Set while a wx.tenpay.com url loads and cleared in onResume; wxPayUrl holds the redirect
     * parsed from that url.
     */
    private var isWxPay: Boolean = false
    private var wxPayUrl: String? = null
    /**
     * Host of the fixed shop address; getToken compares the current page host against it.
     */
    private val shopHost: String? = Uri.parse("https://h5.shop.example/").host

    @Volatile
    private var pageHost: String? = null

    override fun getLayoutRes(): Int = layoutRes

    override fun setTitle(): String? {
        return ""
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<View>(R.id.top_bar_left_image).setOnClickListener { finish() }
        mWebView = findViewById(R.id.shop_web_view)
        progressBar = findViewById(R.id.progressBar)

        val token = SpUtil.getToken()
        // Cookies are set before the first loadUrl, so the first request to the shop already
        // carries them.
        syncCookie(token)

        mWebView?.settings?.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            allowFileAccess = true
            useWideViewPort = true
            loadWithOverviewMode = true
            databaseEnabled = true //支持数据库存储
            allowFileAccess = true //支持文件操作
            allowFileAccessFromFileURLs = false //不允许file域下的脚本读取其他文件
            setGeolocationDatabasePath(getDir("database", Context.MODE_PRIVATE).path)
        }
        // Pages reach the bridge as window.haip.getToken() and window.haip.getUID().
        mWebView?.addJavascriptInterface(MyWebAppInterface(), "haip")
        mWebView?.settings?.allowUniversalAccessFromFileURLs = false

        mWebView?.webViewClient = object : WebViewClient() {
            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return if (url.startsWith("weixin://wap/pay?")) {
                    val intent = Intent()
                        .setAction(Intent.ACTION_VIEW)
                        .setData(Uri.parse(url))
                    this@ShopWebActivity.startActivity(intent)
                    true
                } else {
                    if (url.contains("https://wx.tenpay.com")) {
                        isWxPay = true
                        // keep the last non-empty value behind "redirect_url=" among the query parts
                        val params = url.split("&".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        params.asSequence()
                            .filter { it.isNotEmpty() && it.contains("redirect_url=") }
                            .map { param ->
                                param.split("redirect_url=".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                            }
                            .forEach { parts ->
                                parts.asSequence()
                                    .filter { it.isNotEmpty() }
                                    .forEach { wxPayUrl = it }
                            }
                    }
                    false
                }
            }

            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                // Any SSL error cancels that load.
                handler.cancel()
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                // Records the host as each page starts, so getToken answers for the page now
                // loading.
                pageHost = Uri.parse(url).host
                super.onPageStarted(view, url, favicon)
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                val title = view.title
                // Titles that are empty, contain group1 or start with http fall back to the app
                // name; a page whose title is its own https url therefore shows the app name.
                val titleResult = if (title.isNullOrEmpty()
                    || title.contains("group1")
                    || title.startsWith("http")
                ) {
                    this@ShopWebActivity.getString(com.yz.base.R.string.app_name)
                } else {
                    title
                }
                setTopBarTitle(titleResult)
            }
        }

        val extras = this@ShopWebActivity.intent.extras
        val eUrl = extras?.getString("url") ?: ""
        val finallyUrl = if (eUrl.isEmpty() || (eUrl.contains("shop").not())) {
            "https://h5.shop.example/"
        } else {
            eUrl
        }
        mWebView?.loadUrl(finallyUrl)

        mWebView?.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                //加载进度
                progressBar?.progress = newProgress
                // The bar is hidden at 100 and nothing here shows it again, so later page loads
                // have no visible progress.
                if (newProgress == 100) {
                    progressBar?.visibility = View.GONE
                }
                super.onProgressChanged(view, newProgress)
            }

            override fun onJsAlert(
                view: WebView,
                url: String,
                message: String,
                result: JsResult
            ): Boolean {
                // Returning true makes the page's alert wait until the single right button
                // confirms it.
                WarnDialog(activity, message)
                    .showSingle()
                    .rightListener(object : WarnDialog.OnDialogSureClickListener {
                        override fun onDialogRightClick() {
                            result.confirm()
                        }
                    })
                    .show()
                return true
            }

            override fun onJsConfirm(
                view: WebView,
                url: String,
                message: String,
                result: JsResult
            ): Boolean {
                // The left button cancels and the right button confirms, so the page's confirm()
                // gets false or true.
                WarnDialog(activity, message)
                    .leftListener(object : WarnDialog.OnDialogCancelClickListener {
                        override fun onDialogLeftClick() {
                            result.cancel()
                        }
                    })
                    .rightListener(object : WarnDialog.OnDialogSureClickListener {
                        override fun onDialogRightClick() {
                            result.confirm()
                        }
                    })
                    .show()
                return true
            }

            override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
                // 获取错误信息,请求的脚本和默认的脚本，如果有的话
                val msg = consoleMessage.message() + " -- From line " +
                        consoleMessage.lineNumber() + " of " + consoleMessage.sourceId()
                when (consoleMessage.messageLevel()) {
                    ConsoleMessage.MessageLevel.ERROR -> KLog.eLog(msg)
                    ConsoleMessage.MessageLevel.WARNING -> KLog.wLog(msg)
                    else -> KLog.dLog(msg)
                }

                // Returning true marks the message as handled once it is logged at the matching
                // level.
                return true
            }
        }
    }

    private fun syncCookie(token: String?) {
        // Sets access_token and UID cookies on the shop address and flushes them; through string
        // templating, a null token is written as access_token=null.
        CookieSyncManager.createInstance(activity)
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        cookieManager.setCookie("https://h5.shop.example/", "access_token=$token")
        cookieManager.setCookie("https://h5.shop.example/", "UID=Android")
        cookieManager.flush()
    }

    inner class MyWebAppInterface {
        /**
         * getToken returns this value, read once when the bridge was built in initView.
         */
        private val token = SpUtil.getToken()
        private val UID = "Android"

        @JavascriptInterface
        fun getToken(): String? =
            if (shopHost != null && pageHost?.equals(shopHost, ignoreCase = true) == true) token else null

        @JavascriptInterface
        fun getUID(): String = UID
    }

    override fun initData() {
        // A notice dialog appears only when coarse location is not yet granted; its right button
        // requests both coarse and fine location.
        if (ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {

            @Suppress("SpellCheckingInspection")
            WarnDialog(activity, "我们将向您申请打开\n" +
                    "获取设备的定位信息权限\n" +
                    "以使用BBS商城购买商品后送至家门口功能\n" +
                    "非强制性向您获取此权限")
                .rightListener(object : WarnDialog.OnDialogSureClickListener {
                    override fun onDialogRightClick() {
                        try {
                            ActivityCompat.requestPermissions(
                                activity,
                                arrayOf(
                                    Manifest.permission.ACCESS_COARSE_LOCATION,
                                    Manifest.permission.ACCESS_FINE_LOCATION
                                ),
                                BaseUtil.STORAGE_REQUEST_CODE
                            )
                        } catch (e: Exception) {
                            KLog.eLog(e)
                        }
                    }
                }).show()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Steps back through WebView history while there is any, and leaves the activity only when
        // there is none; onKeyDown treats the back key the same way.
        if (mWebView != null && mWebView!!.canGoBack()) {
            mWebView!!.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView != null && mWebView!!.canGoBack()) {
                mWebView!!.goBack()
                return true
            } else {
                return super.onKeyDown(keyCode, event)
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        super.onDestroy()
        // After super.onDestroy, the cache is cleared, the WebView is destroyed, and all
        // WebStorage data is deleted.
        mWebView?.clearCache(true)
        mWebView?.destroy()
        WebStorage.getInstance().deleteAllData()
    }

    override fun onResume() {
        super.onResume()
        // On return from the pay app, the remembered redirect loads once; the flag is cleared even
        // when no redirect was found.
        if (isWxPay) {
            KLog.eLog("webView刷新")
            wxPayUrl?.let { mWebView?.loadUrl(it) }
            isWxPay = false
        }
    }
}
