/*
 * Drives ShopWebActivity through Robolectric with a logged-in user and checks its WebView. It
 * checks which URL gets loaded, that the shop host receives the saved token both as an
 * access_token cookie and through the JavaScript interface named haip, how the WebViewClient
 * routes payment links, and the file-access settings. Each test builds the activity from an Intent
 * whose url extra is the page to open. setup() runs the activity through create, start and resume,
 * so every check reads the state after the first load.
 */
package com.example.totomohiro.hnstudy.ui.web

import android.content.Intent
import android.net.Uri
import android.view.KeyEvent
import android.webkit.CookieManager
import android.webkit.WebView
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.logIn
import com.yz.base.util.SpUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class ShopWebTest {
    @Before
    fun login() {
        // Every test starts logged in, and the !! on SpUtil.getToken() below depends on that.
        logIn()
    }

    /**
     * Returns the controller rather than the activity, so a test can pause and resume the screen
     * later.
     */
    private fun open(url: String?): ActivityController<ShopWebActivity> = Robolectric.buildActivity(ShopWebActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), ShopWebActivity::class.java).putExtra("url", url)).setup()

    @Test
    fun shopPageGetsTheLoginOnlyOnTheShopHost() {
        val activity = open("https://h5.shop.example/pages/goods/1").get()
        val web = activity.findViewById<WebView>(R.id.shop_web_view)
        assertEquals("https://h5.shop.example/pages/goods/1", shadowOf(web).lastLoadedUrl)
        val token = SpUtil.getToken()!!
        // The cookie is read back for the shop host's root, so it must have been set for the host
        // and not only for the page's path.
        assertTrue(CookieManager.getInstance().getCookie("https://h5.shop.example/").contains("access_token=$token"))

        // The interface object is reached by reflection, so only its method names getToken and
        // getUID matter to this test.
        val haip = shadowOf(web).getJavascriptInterface("haip")
        fun pageToken() = haip.javaClass.getMethod("getToken").invoke(haip)
        // onPageStarted is called by hand here. The token exposed to the page follows the host of
        // each page start: a shop page sees the saved token, while another host sees null.
        shadowOf(web).webViewClient.onPageStarted(web, "https://h5.shop.example/pages/goods/1", null)
        assertEquals(token, pageToken())
        assertEquals("Android", haip.javaClass.getMethod("getUID").invoke(haip))
        shadowOf(web).webViewClient.onPageStarted(web, "https://other.example/", null)
        assertNull(pageToken())
    }

    @Test
    fun nonShopLinksGoHomeAndPaymentsLeaveAndReturn() {
        val screen = open("https://other.example/page")
        val web = screen.get().findViewById<WebView>(R.id.shop_web_view)
        // A url off the shop host is not loaded; the shop's root page is loaded instead.
        assertEquals("https://h5.shop.example/", shadowOf(web).lastLoadedUrl)

        val client = shadowOf(web).webViewClient
        // A result of true means the client handled the link itself, by starting an ACTION_VIEW
        // activity for the payment URI instead of loading it in the WebView.
        assertTrue(client.shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=1"))
        shadowOf(screen.get()).nextStartedActivity.let {
            assertEquals(Intent.ACTION_VIEW, it.action)
            assertEquals(Uri.parse("weixin://wap/pay?prepayid=1"), it.data)
        }
        // The return target in redirect_url is loaded only when the screen comes back, so the
        // pause and resume model leaving to pay and then returning.
        client.shouldOverrideUrlLoading(web, "https://wx.tenpay.com/pay?prepay_id=1&redirect_url=https://h5.shop.example/order/9")
        screen.pause().resume()
        assertEquals("https://h5.shop.example/order/9", shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun fileSchemePagesReadNoOtherFilesNorOrigins() {
        val settings = open("https://h5.shop.example/").get().findViewById<WebView>(R.id.shop_web_view).settings
        // Both settings are off, so a page loaded from a file: URL can read neither other files
        // nor other origins.
        assertFalse(settings.allowFileAccessFromFileURLs)
        assertFalse(settings.allowUniversalAccessFromFileURLs)
    }

    @Test
    fun keysOtherThanBackAreLeftToTheSystem() {
        val activity = open("https://h5.shop.example/").get()
        // Any key other than back returns false, which passes the key on to the system.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)))
    }
}
