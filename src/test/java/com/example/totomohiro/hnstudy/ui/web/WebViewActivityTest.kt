/*
 * Checks that WebViewActivity loads its url extra in the WebView and shows its title extra in the
 * top bar's title view.
 */
package com.example.totomohiro.hnstudy.ui.web

import android.content.Intent
import android.webkit.WebView
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.example.totomohiro.hnstudy.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {
    @Test
    fun opensTheUrlExtraUnderTheTitleExtra() {
        val intent = Intent(RuntimeEnvironment.getApplication(), WebViewActivity::class.java)
            .putExtra("url", "https://user.vendor.example/agreement")
            .putExtra("title", "服务协议")
        // setup() runs create through resume, so the load has already been issued by the time the
        // shadow is read and the title has been set.
        val activity = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()

        val webView = activity.findViewById<WebView>(R.id.web_view)
        assertEquals("https://user.vendor.example/agreement", shadowOf(webView).lastLoadedUrl)
        assertEquals("服务协议", activity.findViewById<TextView>(com.yz.base.R.id.tv_top_bar_title).text.toString())
    }
}
