/*
 * Extends the JzvdStd player so that it can be set up from a URL and an optional title. When the
 * boolean isSave in the "setting" preferences is true, playback goes through a local caching
 * proxy. setUp picks the URL to play through getVideoUrl: m3u8 links go to VideoCacheServer, and
 * all others go to HttpProxyCacheServer. Each overridden state method calls super first, then
 * forwards the event to the one optional OnVideoListener.
 */
package cn.jzvd

import android.content.Context
import android.util.AttributeSet
import com.yz.base.util.KLog
import com.yz.base.util.SpUtil
import com.yz.videocache.CacheListener
import com.yz.videocache.HttpProxyCacheServer
import com.yz.videocache.VideoCacheServer

class VideoJzvdStd : JzvdStd {
    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    private var onVideoListener: OnVideoListener? = null

    fun setOnVideoListener(onVideoListener: OnVideoListener?) {
        this.onVideoListener = onVideoListener
    }

    fun setUp(url: String, title:String?) {
        KLog.eLog("videoUrl=" + url)

        var finalUrl = url
        if (SpUtil.getSp("setting").getBoolean("isSave", false)) {
            finalUrl = getVideoUrl(url)
        }
        KLog.eLog("finalUrl=" + finalUrl)

        // Passes both the original url and the possibly proxied finalUrl to JZDataSource, and a
        // null title becomes an empty string.
        val jzDataSource = JZDataSource(url, title?:"", finalUrl)
        this.setUp(jzDataSource, 0)
    }

    interface OnVideoListener {
        fun startVideo()
        fun onStateAutoComplete()
        fun onStatePlaying()
        fun onStatePause()
    }

    private fun getVideoUrl(url: String): String {
        var finalUrl = ""
        // Matches m3u8 anywhere in the text, for example in a query string, not only as the
        // extension.
        if (url.contains("m3u8")) {
            finalUrl = VideoCacheServer.getInstance().getLocalProxyUrl(url)
        } else {
            val proxy: HttpProxyCacheServer = HttpProxyCacheServer.getProxy()
            finalUrl = proxy.getProxyUrl(url)
            // Adds a listener that only logs progress, and a new one is added on each call for
            // this url.
            proxy.registerCacheListener(CacheListener { cacheFile, url, percentsAvailable ->
                KLog.eLog("registerCacheListener" + percentsAvailable)
            }, url)
        }
        return finalUrl
    }

    override fun startVideo() {
        super.startVideo()
        onVideoListener?.startVideo()

    }

    override fun onStateAutoComplete() {
        super.onStateAutoComplete()
        onVideoListener?.onStateAutoComplete()


    }

    override fun onStatePlaying() {
        super.onStatePlaying()
        onVideoListener?.onStatePlaying()

    }

    override fun onStatePause() {
        super.onStatePause()
        onVideoListener?.onStatePause()
    }
}
