package com.example.totomohiro.hnstudy.ui.web

import android.content.Intent
import android.webkit.WebView
import android.widget.TextView
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.idleUntil
import com.example.totomohiro.hnstudy.logIn
import com.example.totomohiro.hnstudy.startFresh
import com.example.totomohiro.hnstudy.ui.web.content.WebContentActivity
import com.yz.base.util.SpUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebPagesTest {
    @Before
    fun setUp() {
        startFresh()
        logIn()
    }

    @Test
    fun infoPageShowsTheSchoolIntroductionUnderItsTitle() {
        val intent = Intent(RuntimeEnvironment.getApplication(), WebContentActivity::class.java)
            .putExtra("title", "我的大学").putExtra("id", 1).putExtra("type", 3)
        val activity = Robolectric.buildActivity(WebContentActivity::class.java, intent).setup().get()
        val web = shadowOf(activity.findViewById<WebView>(R.id.web_view))
        idleUntil { web.lastLoadDataWithBaseURL != null }
        assertTrue(web.lastLoadDataWithBaseURL.data.contains("示范职业学院简介"))
        assertEquals("我的大学", activity.findViewById<TextView>(com.yz.base.R.id.tv_top_bar_title).text.toString())
    }

    @Test
    fun shopPageGetsTheTokenOnlyOnTheShopHostAndHandsWeChatPayOut() {
        val intent = Intent(RuntimeEnvironment.getApplication(), ShopWebActivity::class.java)
            .putExtra("url", "https://h5.shop.example/pages/users/order_list/index")
        val activity = Robolectric.buildActivity(ShopWebActivity::class.java, intent).setup().get()
        val view = activity.findViewById<WebView>(R.id.shop_web_view)
        val web = shadowOf(view)
        assertEquals("https://h5.shop.example/pages/users/order_list/index", web.lastLoadedUrl)

        val bridge = web.getJavascriptInterface("haip")
        val getToken = bridge.javaClass.getMethod("getToken")
        web.webViewClient.onPageStarted(view, "https://elsewhere.example/", null)
        assertNull(getToken.invoke(bridge))
        web.webViewClient.onPageStarted(view, "https://h5.shop.example/pages/index", null)
        assertEquals(SpUtil.getToken(), getToken.invoke(bridge))

        @Suppress("DEPRECATION")
        assertTrue(web.webViewClient.shouldOverrideUrlLoading(view, "weixin://wap/pay?prepayid=1"))
        assertEquals("weixin://wap/pay?prepayid=1", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun shopPageWithoutAShopAddressOpensTheShopHome() {
        val activity = Robolectric.buildActivity(ShopWebActivity::class.java).setup().get()
        assertEquals("https://h5.shop.example/", shadowOf(activity.findViewById<WebView>(R.id.shop_web_view)).lastLoadedUrl)
    }
}
