/*
 * Relays a remote video to the player. When the answer starts at byte 0, it also copies it into a
 * temporary file in the cache directory, and that file is renamed to the cache file only once
 * every byte has arrived. Requests reach serve through LocalProxy. Once the cache file exists,
 * serve answers from it, and getProxyUrl skips the server altogether. Listeners hear the growing
 * percentage against the temporary file, and then 100 with the final file, including on every
 * later request that is served from the cache.
 */
package com.yz.videocache

import android.net.Uri
import com.yz.base.ContextHolder
import java.io.File
import java.io.OutputStream
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The app-wide cache proxy for video files. A video is streamed to the player through the proxy
 * and, when it is read from its start to its end, kept in the cache; from then on [getProxyUrl]
 * gives the cached file itself. Listeners registered for an address hear how much of it is cached.
 */
class HttpProxyCacheServer private constructor(cacheDir: File) : LocalProxy(cacheDir) {

    /**
     * Keyed by the address exactly as given to registerCacheListener. serve looks listeners up by
     * the decoded request address, so the two strings must match.
     */
    private val listeners = ConcurrentHashMap<String, CopyOnWriteArrayList<CacheListener>>()

    fun getProxyUrl(url: String): String {
        val file = cacheFile(url)
        // A cached video comes back as a file URI that the player reads directly; otherwise the
        // player gets the proxy address.
        return if (file.exists()) Uri.fromFile(file).toString() else proxyUrl(url)
    }

    fun registerCacheListener(listener: CacheListener, url: String) {
        listeners.getOrPut(url) { CopyOnWriteArrayList() }.add(listener)
    }

    override fun shutdown() {
        super.shutdown()
        // This takes the same companion lock as getProxy. Only the current instance clears the
        // reference, so an older server shutting down cannot drop a newer one, and the next
        // getProxy starts a fresh server.
        synchronized(HttpProxyCacheServer) {
            if (proxy === this) proxy = null
        }
    }

    override fun serve(url: String, rangeStart: Long, out: OutputStream) {
        val file = cacheFile(url)
        if (file.exists()) {
            serveFile(file, rangeStart, null, out)
            notifyListeners(file, url, 100)
            return
        }
        val connection = open(url, rangeStart)
        try {
            val code = connection.responseCode
            if (code >= 400) {
                writeHead(out, code, null, 0)
                return
            }
            // Example: the player asks from byte 1000, and the remote answers 206 with 4000 bytes.
            // Total is then 5000, and the head reads bytes 1000-4999/5000. Such a partial answer
            // is relayed but never cached.
            val partial = code == 206
            val length = connection.contentLengthLong
            val total = if (partial && length >= 0) rangeStart + length else length
            writeHead(out, code, connection.contentType, length, if (partial) rangeStart else 0, total)
            // Only an answer from the first byte is written to the cache; it becomes the cache file
            // once it is complete.
            val temp = if (partial) null else File.createTempFile(file.name, ".download", cacheDir)
            var written = 0L
            var percents = -1
            var complete = false
            try {
                connection.inputStream.use { input ->
                    temp?.outputStream().use { fileOut ->
                        val buffer = ByteArray(BUFFER_SIZE)
                        while (true) {
                            val n = input.read(buffer)
                            if (n < 0) break
                            out.write(buffer, 0, n)
                            fileOut?.write(buffer, 0, n)
                            written += n
                            // Listeners hear only whole-percent changes. With length 2000, reads
                            // reaching 990 and then 1000 bytes report 49 and then 50. An unknown
                            // or zero length gives no progress calls.
                            if (temp != null && length > 0 && (written * 100 / length).toInt() != percents) {
                                percents = (written * 100 / length).toInt()
                                notifyListeners(temp, url, percents)
                            }
                        }
                    }
                }
                out.flush()
                // Complete means three things: the answer started at byte 0, every announced byte
                // arrived (or the length was unknown), and the rename worked. Anything else,
                // including an exception while writing to the player, deletes the partial file.
                complete = temp != null && (length < 0 || written == length) && temp.renameTo(file)
            } finally {
                if (complete) {
                    notifyListeners(file, url, 100)
                } else {
                    temp?.delete()
                }
            }
        } finally {
            connection.disconnect()
        }
    }

    private fun notifyListeners(file: File, url: String, percents: Int) {
        listeners[url]?.forEach { it.onCacheAvailable(file, url, percents) }
    }

    companion object {
        @Volatile
        private var proxy: HttpProxyCacheServer? = null

        /** The running proxy, started on first use (again after a shutdown). */
        @JvmStatic
        fun getProxy(): HttpProxyCacheServer = proxy ?: synchronized(this) {
            proxy ?: HttpProxyCacheServer(File(ContextHolder.applicationContext.cacheDir, "video-cache")).also { proxy = it }
        }
    }
}
