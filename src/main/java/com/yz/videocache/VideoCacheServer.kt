/*
 * Answers every HLS request from the cache, downloading a missing playlist or segment in full
 * before the first byte goes out. A file whose content starts with #EXTM3U is served as a
 * rewritten playlist, so the player's next requests come back through this server. Any other file
 * is served as bytes, with Range support. stopRunning and getInstance share the companion lock, so
 * the next getInstance after a stop starts a new server on a new port.
 */
package com.yz.videocache

import com.yz.base.ContextHolder
import java.io.File
import java.io.OutputStream
import java.net.URL

/**
 * The cache proxy for HLS (m3u8) videos. Every playlist and segment the player asks for is fetched
 * whole into the cache once and served from there; playlists are served with their addresses
 * pointing back through the proxy, so the segments are cached too.
 */
class VideoCacheServer private constructor(cacheDir: File) : LocalProxy(cacheDir) {

    /**
     * This is always the proxy address, even for a cached file, because playlists must pass
     * through the rewrite.
     */
    fun getLocalProxyUrl(url: String): String = proxyUrl(url)

    fun stopRunning() {
        shutdown()
        synchronized(VideoCacheServer) {
            if (instance === this) instance = null
        }
    }

    override fun serve(url: String, rangeStart: Long, out: OutputStream) {
        val file = cacheFile(url)
        if (!file.exists() && !download(url, file)) {
            // The remote answered with an error status, so the player gets 502 and nothing is
            // cached.
            writeHead(out, 502, null, 0)
            return
        }
        if (isPlaylist(file)) {
            // The cached copy keeps the remote addresses, and rewriting on each request puts the
            // current server port into them. A Range request for a playlist still gets the whole
            // text with status 200.
            val body = rewritePlaylist(file.readText(), url).toByteArray()
            writeHead(out, 200, "application/vnd.apple.mpegurl", body.size.toLong())
            out.write(body)
            out.flush()
        } else {
            serveFile(file, rangeStart, null, out)
        }
    }

    private fun isPlaylist(file: File): Boolean {
        val head = ByteArray(7)
        val n = file.inputStream().use { it.read(head) }
        return n == 7 && String(head, Charsets.ISO_8859_1) == "#EXTM3U"
    }

    /**
     * Each address in the playlist (a line that is not a tag, or a tag's URI="..." attribute) is
     * resolved against the playlist's own address and replaced by its proxy address.
     */
    private fun rewritePlaylist(text: String, playlistUrl: String): String {
        val base = URL(playlistUrl)
        return text.lines().joinToString("\n") { line ->
            when {
                line.isBlank() -> line
                line.startsWith("#") -> URI_ATTRIBUTE.replace(line) {
                    "URI=\"" + proxyUrl(URL(base, it.groupValues[1]).toString()) + "\""
                }
                else -> proxyUrl(URL(base, line.trim()).toString())
            }
        }
    }

    companion object {
        private val URI_ATTRIBUTE = Regex("URI=\"([^\"]*)\"")

        @Volatile
        private var instance: VideoCacheServer? = null

        /** The running proxy, started on first use (again after stopRunning). */
        @JvmStatic
        fun getInstance(): VideoCacheServer = instance ?: synchronized(this) {
            instance ?: VideoCacheServer(File(ContextHolder.applicationContext.cacheDir, "hls-cache")).also { instance = it }
        }
    }
}
