/*
 * After each page load, runs a script that collects every img source into the caller's urls list,
 * in page order. The same script gives each image a click handler that calls the window's
 * jsCallJavaObj bridge with that image's source.
 */
package com.example.totomohiro.hnstudy.utils

import android.app.Activity
import android.webkit.WebView
import android.webkit.WebViewClient
import com.yz.base.util.KLog
import org.json.JSONArray

/**
 * 加载完成后收集页面中图片的地址到 urls，并让每张图片点击时调用 jsCallJavaObj.showBigImg(地址)
 */
class LoadDataWebViewClient(
    private val activity: Activity,
    private val webView: WebView,
    private val urls: MutableList<String>
) : WebViewClient() {

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        // A finishing activity gets no script run, so its list is not touched while it closes.
        if (activity.isFinishing) return
        webView.evaluateJavascript(IMAGE_SCRIPT) { value ->
            try {
                // evaluateJavascript hands back the script's result as JSON text, here an array of
                // strings. Any other result throws and is only logged.
                val array = JSONArray(value ?: "[]")
                // The list is cleared only after parsing succeeds, so a failed run keeps the
                // previous list.
                urls.clear()
                for (i in 0 until array.length()) urls.add(array.getString(i))
            } catch (e: Exception) {
                KLog.eLog(e)
            }
        }
    }

    private companion object {
        const val IMAGE_SCRIPT = "(function(){var imgs=document.getElementsByTagName('img');var srcs=[];" +
                "for(var i=0;i<imgs.length;i++){srcs.push(imgs[i].src);" +
                "imgs[i].onclick=function(){window.jsCallJavaObj.showBigImg(this.src);};}" +
                "return srcs;})()"
    }
}
