/*
 * Shows one web page in an embedded WebView with a progress bar above it. initView sets up the
 * view and its two clients, and initData loads the "url" extra. The chrome client moves the bar,
 * and it puts the page's own title in the top bar only when setTitle found no "title" extra. Back
 * first steps through the page history, and the WebView is destroyed together with the screen.
 */
package com.example.totomohiro.hnstudy.ui.web

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.annotation.LayoutRes
import com.example.totomohiro.hnstudy.R
import com.yz.base.BaseActivity

/**
 * Shows a web page. Extras: "url" (the page) and "title" (top bar text; when empty the page's own
 * title is shown once it loads).
 */
class WebViewActivity(@LayoutRes private val layoutRes: Int = R.layout.activity_web_view) : BaseActivity() {

    private var mWebView: WebView? = null
    private var mProgressBar: ProgressBar? = null
    /**
     * Holds the title from the extras. onReceivedTitle checks it to decide whether the page title
     * may replace it.
     */
    private var mTitle: String = ""

    override fun getLayoutRes(): Int = layoutRes

    override fun setTitle(): String {
        mTitle = intent?.extras?.getString("title", "") ?: ""
        return mTitle
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initView(savedInstanceState: Bundle?) {
        mProgressBar = findViewById(R.id.progressBar)
        mWebView = findViewById(R.id.web_view)
        // JavaScript and DOM storage let script-driven pages run. The wide viewport with overview
        // mode zooms out so the page fits the screen width.
        mWebView?.settings?.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            useWideViewPort = true
            loadWithOverviewMode = true
        }
        // Links open inside this screen, not in an outside browser.
        mWebView?.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean = false
        }
        mWebView?.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                mProgressBar?.progress = newProgress
                // The bar is hidden once loading reaches 100 and is shown again when a new load
                // starts below that.
                mProgressBar?.visibility = if (newProgress >= 100) View.GONE else View.VISIBLE
            }

            override fun onReceivedTitle(view: WebView, title: String?) {
                // A title from the extras always wins, and an empty or null page title is ignored.
                if (mTitle.isEmpty() && !title.isNullOrEmpty()) {
                    setTopBarTitle(title)
                }
            }
        }
    }

    override fun initData() {
        val url = intent?.extras?.getString("url", "") ?: ""
        // Without a url extra nothing is loaded and the page stays blank.
        if (url.isNotEmpty()) {
            mWebView?.loadUrl(url)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back walks the page history first.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView?.canGoBack() == true) {
            mWebView?.goBack()
            // Returning true consumes the key, so the activity is not closed while the page still
            // has history.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        // The WebView is destroyed before the activity itself goes.
        mWebView?.destroy()
        super.onDestroy()
    }
}
