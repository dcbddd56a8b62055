/*
 * Runs both local video proxies against a one-request-per-connection origin on a loopback socket:
 * HttpProxyCacheServer for a whole file and a byte range, and VideoCacheServer for an HLS playlist
 * and its segment. The origin counts requests per path in hits, which is how a test proves a read
 * came from the cache.
 */
package com.yz.videocache

import android.net.Uri
import com.yz.base.ContextHolder
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.ServerSocket
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class VideoCacheTest {
    private val origin = ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"))
    private val files = ConcurrentHashMap<String, ByteArray>()
    private val hits = ConcurrentHashMap<String, AtomicInteger>()
    private val base = "http://127.0.0.1:${origin.localPort}"

    @Before
    fun setUp() {
        ContextHolder.setApplicationContext(RuntimeEnvironment.getApplication())
        // Only the request line is read: its path is counted and looked up in files, any Range
        // header is ignored (so a 206 can only come from a proxy), and unknown paths get an empty
        // 404.
        thread(isDaemon = true) {
            while (!origin.isClosed) {
                // accept throws once tearDown closes the socket, which ends the loop; as a daemon,
                // this thread cannot keep the test JVM alive.
                val socket = try { origin.accept() } catch (e: Exception) { break }
                socket.use {
                    val path = it.getInputStream().bufferedReader().readLine().split(' ')[1]
                    hits.getOrPut(path) { AtomicInteger() }.incrementAndGet()
                    val body = files[path]
                    val out = it.getOutputStream()
                    if (body == null) {
                        out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n\r\n".toByteArray())
                    } else {
                        out.write("HTTP/1.1 200 OK\r\nContent-Length: ${body.size}\r\n\r\n".toByteArray())
                        out.write(body)
                    }
                    out.flush()
                }
            }
        }
    }

    @After
    fun tearDown() {
        origin.close()
        HttpProxyCacheServer.getProxy().shutdown()
        VideoCacheServer.getInstance().stopRunning()
    }

    private fun fetch(url: String, range: String? = null): Pair<Int, ByteArray> {
        val connection = URL(url).openConnection() as HttpURLConnection
        range?.let { connection.setRequestProperty("Range", it) }
        // inputStream throws on error statuses such as 404, so this helper is only used where
        // success is expected.
        return connection.responseCode to connection.inputStream.use { it.readBytes() }
    }

    @Test
    fun videoReadThroughTheProxyIsCachedAndThenServedFromTheCache() {
        val video = ByteArray(100_000) { (it % 251).toByte() }
        files["/video.mp4"] = video
        val url = "$base/video.mp4"
        val proxy = HttpProxyCacheServer.getProxy()
        val percents = mutableListOf<Int>()
        proxy.registerCacheListener({ _, _, p -> synchronized(percents) { percents.add(p) } }, url)

        val proxyUrl = proxy.getProxyUrl(url)
        assertTrue(proxyUrl.startsWith("http://127.0.0.1:"))
        assertArrayEquals(video, fetch(proxyUrl).second)

        // once complete (just after the last byte went out), the player is given the cached file
        val deadline = System.currentTimeMillis() + 3000
        var cached = proxy.getProxyUrl(url)
        // Polls for up to 3 s until getProxyUrl gives a file: URL and 100 has been reported; the
        // asserts below then show which one was missing.
        while ((!cached.startsWith("file:") || synchronized(percents) { 100 !in percents }) && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            cached = proxy.getProxyUrl(url)
        }
        assertTrue(cached.startsWith("file:"))
        assertArrayEquals(video, File(Uri.parse(cached).path!!).readBytes())
        assertEquals(100, synchronized(percents) { percents.last() })
        // More than two reports in non-decreasing order (repeats allowed) show that progress came
        // along the way, not only at the end.
        assertTrue(synchronized(percents) { percents.size > 2 && percents == percents.sorted() })

        // a range asked of the proxy is answered from the cache, without the origin
        val (code, tail) = fetch(proxyUrl, "bytes=99000-")
        assertEquals(206, code)
        assertArrayEquals(video.copyOfRange(99_000, video.size), tail)
        assertEquals(1, hits["/video.mp4"]!!.get())
    }

    @Test
    fun hlsPlaylistPointsBackThroughTheProxyAndSegmentsAreFetchedOnce() {
        files["/hls/index.m3u8"] = "#EXTM3U\n#EXT-X-KEY:METHOD=AES-128,URI=\"key.bin\"\n#EXTINF:10,\nseg0.ts\n#EXT-X-ENDLIST\n".toByteArray()
        val segment = ByteArray(5000) { it.toByte() }
        files["/hls/seg0.ts"] = segment
        val server = VideoCacheServer.getInstance()

        val playlist = String(fetch(server.getLocalProxyUrl("$base/hls/index.m3u8")).second)
        val lines = playlist.lines()
        // lines[3] is the segment entry seg0.ts, expected to be resolved against the playlist URL
        // to base/hls/seg0.ts and rewritten to its proxy URL; the key URI in lines[1] is rewritten
        // the same way, though key.bin is never served.
        assertEquals(server.getLocalProxyUrl("$base/hls/seg0.ts"), lines[3])
        assertTrue(lines[1].contains("URI=\"" + server.getLocalProxyUrl("$base/hls/key.bin") + "\""))

        assertArrayEquals(segment, fetch(lines[3]).second)
        assertArrayEquals(segment, fetch(lines[3]).second)
        // Two fetches through the proxy but one origin hit: the second came from the cache.
        assertEquals(1, hits["/hls/seg0.ts"]!!.get())
    }
}
