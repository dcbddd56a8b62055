/*
 * Opens the video screen with a fixed url, a title and an empty imgUrl, then inspects the player
 * view's data source. Each test calls startFresh() itself first. The last test toggles the
 * store-while-playing switch on the settings screen. While it is on, the player must get a local
 * proxy url: from HttpProxyCacheServer for a plain file, or from VideoCacheServer for an m3u8
 * address. Once it is off, the player gets the original url again, and both proxies are stopped in
 * finally whether or not an assertion fails.
 */
package com.example.totomohiro.hnstudy.ui.video

import com.example.totomohiro.hnstudy.startFresh
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import cn.jzvd.Jzvd
import cn.jzvd.VideoJzvdStd
import androidx.appcompat.widget.SwitchCompat
import com.example.totomohiro.hnstudy.ui.my.setting.SettingActivity
import com.yz.videocache.HttpProxyCacheServer
import com.yz.videocache.VideoCacheServer
import com.example.totomohiro.hnstudy.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class VideoActivityTest {

    private fun intent() = Intent(RuntimeEnvironment.getApplication(), VideoActivity::class.java)
        .putExtra("url", "https://cdn.vendor.example/video/c1-1.mp4").putExtra("title", "校园风采").putExtra("imgUrl", "")

    @Test
    fun startsTheGivenVideoAndItsBackButtonCloses() {
        startFresh()
        val controller = Robolectric.buildActivity(VideoActivity::class.java, intent()).setup()
        val player = controller.get().findViewById<VideoJzvdStd>(R.id.video_player)
        assertEquals("https://cdn.vendor.example/video/c1-1.mp4", player.jzDataSource.currentUrl)
        assertEquals("校园风采", player.jzDataSource.title)
        // Any state other than idle shows that playback was started during setup.
        assertTrue(player.state != Jzvd.STATE_IDLE)
        player.backButton!!.performClick()
        assertTrue(controller.get().isFinishing)
        controller.destroy()
    }

    @Test
    fun offlineShowsTheNoticeAndCloses() {
        startFresh()
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network means no connection; the screen must toast and finish during
        // setup.
        shadowOf(cm).setActiveNetworkInfo(null)
        val activity = Robolectric.buildActivity(VideoActivity::class.java, intent()).setup().get()
        assertEquals(activity.getString(R.string.network_unavailable), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun withTheSaveSettingOnThePlayerIsGivenTheLocalCacheProxy() {
        startFresh()
        val url = "https://cdn.vendor.example/video/c1-1.mp4"
        // The switch sits on the settings screen; each click toggles the setting, so the two
        // clicks below turn it on and then off.
        val store = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
            .findViewById<SwitchCompat>(R.id.switch_store_while_broadcasting)
        // played opens a screen, reads its data source and destroys it at once, so every call uses
        // a fresh player.
        fun played(url: String) = Robolectric.buildActivity(VideoActivity::class.java, intent().putExtra("url", url)).setup()
            .let { c -> c.get().findViewById<VideoJzvdStd>(R.id.video_player).jzDataSource.also { c.destroy() } }
        try {
            store.performClick() // on
            played(url).let {
                assertEquals(HttpProxyCacheServer.getProxy().getProxyUrl(url), it.currentUrl)
                // The proxy address is on the loopback host; url keeps the original address while
                // currentUrl is the one played.
                assertTrue(it.currentUrl!!.startsWith("http://127.0.0.1:"))
                assertEquals(url, it.url)
            }
            val hls = "https://cdn.vendor.example/live/index.m3u8"
            assertEquals(VideoCacheServer.getInstance().getLocalProxyUrl(hls), played(hls).currentUrl)

            store.performClick() // off
            // With the setting off, the player plays the original url with no proxy.
            assertEquals(url, played(url).currentUrl)
        } finally {
            // Runs in finally so the proxy servers this test started are stopped even when an
            // assertion fails.
            HttpProxyCacheServer.getProxy().shutdown()
            VideoCacheServer.getInstance().stopRunning()
        }
    }
}
