/*
 * Runs a loopback HTTP server on a port the system picks. One pooled thread accepts, and each
 * connection is handled on another pool thread. Each request goes to serve with the decoded remote
 * address and the first byte of its Range header. The remote address travels URL-encoded as the
 * whole request path, so proxyUrl and handle must encode and decode it the same way. writeHead,
 * serveFile, open and download give subclasses a response head, a file answer, a remote connection
 * and a whole-file fetch. Every connection is closed after one response.
 */
package com.yz.videocache

import com.yz.base.util.KLog
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.io.RandomAccessFile
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URL
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.MessageDigest
import java.util.concurrent.Executors

/**
 * A local HTTP server on 127.0.0.1 that a player opens instead of a remote address. A request's path
 * is the encoded remote address ([proxyUrl]); subclasses answer it in [serve], usually from a file
 * of the cache directory ([cacheFile]), fetching it first when it is not there.
 */
abstract class LocalProxy(protected val cacheDir: File) {
    private val serverSocket = ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"))
    private val pool = Executors.newCachedThreadPool()

    init {
        cacheDir.mkdirs()
        // The accept loop ends after shutdown closes the socket: accept then throws an
        // IOException, and the loop condition stops.
        pool.execute {
            while (!serverSocket.isClosed) {
                try {
                    val socket = serverSocket.accept()
                    pool.execute { handle(socket) }
                } catch (e: IOException) {
                    // closed by shutdown
                } catch (e: Exception) {
                    KLog.eLog(e)
                }
            }
        }
    }

    fun proxyUrl(url: String): String =
        "http://127.0.0.1:${serverSocket.localPort}/" + URLEncoder.encode(url, "UTF-8")

    /** The cache file of a remote address (named by its MD5, keeping its extension). */
    fun cacheFile(url: String): File {
        val digest = MessageDigest.getInstance("MD5").digest(url.toByteArray())
        // Two lowercase hex digits per byte make a 32-character name, and the same address always
        // maps to the same file.
        val name = digest.joinToString("") { "%02x".format(it) }
        // The extension comes from the last path segment, without the query. For example,
        // .../v.mp4?t=1 gives mp4, and a segment without a dot gives none. An extension over four
        // characters is dropped.
        val extension = url.substringBefore('?').substringAfterLast('/').substringAfterLast('.', "")
        return File(cacheDir, if (extension.isEmpty() || extension.length > 4) name else "$name.$extension")
    }

    /** Stops answering requests. */
    open fun shutdown() {
        try {
            serverSocket.close()
        } catch (e: IOException) {
            KLog.eLog(e)
        }
        pool.shutdownNow()
    }

    protected abstract fun serve(url: String, rangeStart: Long, out: OutputStream)

    private fun handle(socket: Socket) {
        socket.use {
            try {
                val input = it.getInputStream()
                val requestLine = readLine(input) ?: return
                var rangeStart = 0L
                while (true) {
                    val line = readLine(input)
                    if (line.isNullOrEmpty()) break
                    if (line.startsWith("range:", ignoreCase = true)) {
                        // Only the first number of a Range header is used: bytes=500- and
                        // bytes=500-999 both give 500. A suffix form such as bytes=-500, or
                        // anything that does not parse, gives 0, which means the whole resource.
                        rangeStart = line.substringAfter('=').substringBefore('-').trim().toLongOrNull() ?: 0L
                    }
                }
                val path = requestLine.split(' ').getOrNull(1)?.removePrefix("/") ?: return
                serve(URLDecoder.decode(path, "UTF-8"), rangeStart, it.getOutputStream())
            } catch (e: Exception) {
                KLog.eLog(e)
            }
        }
    }

    /**
     * Reads byte by byte, so nothing after the head is taken from the stream. Each byte becomes
     * one char, and a trailing \r is cut. It returns null only at end of stream with nothing read,
     * which ends the header loop or drops the request.
     */
    private fun readLine(input: InputStream): String? {
        val sb = StringBuilder()
        while (true) {
            val b = input.read()
            if (b < 0) return if (sb.isEmpty()) null else sb.toString()
            if (b == '\n'.code) return sb.toString().trimEnd('\r')
            sb.append(b.toChar())
        }
    }

    /**
     * Writes a response head. [length] < 0 means unknown (the body then ends when the connection
     * closes); a range answer (206) says which bytes of [total] follow.
     */
    protected fun writeHead(out: OutputStream, status: Int, contentType: String?, length: Long, rangeStart: Long = 0, total: Long = length) {
        val head = StringBuilder()
        // Every status other than 200 and 206 gets the reason text Error.
        head.append("HTTP/1.1 ").append(status).append(if (status == 206) " Partial Content" else if (status == 200) " OK" else " Error").append("\r\n")
        head.append("Accept-Ranges: bytes\r\n")
        if (contentType != null) head.append("Content-Type: ").append(contentType).append("\r\n")
        if (length >= 0) head.append("Content-Length: ").append(length).append("\r\n")
        // The range runs from rangeStart to rangeStart + length - 1. For example, 4000 bytes from
        // 1000 of a 5000-byte file give bytes 1000-4999/5000. An unknown total is written as *.
        if (status == 206) {
            head.append("Content-Range: bytes ").append(rangeStart).append('-').append(rangeStart + length - 1)
                .append('/').append(if (total >= 0) total.toString() else "*").append("\r\n")
        }
        // There is one response per connection. Without a Content-Length, the player reads the
        // body until this close.
        head.append("Connection: close\r\n\r\n")
        out.write(head.toString().toByteArray(Charsets.ISO_8859_1))
    }

    /** Answers from a cache file, from [rangeStart] on. */
    protected fun serveFile(file: File, rangeStart: Long, contentType: String?, out: OutputStream) {
        val total = file.length()
        // A start beyond the file is held at its length. A start of 0 gives a plain 200 with the
        // whole file.
        val start = rangeStart.coerceIn(0, total)
        writeHead(out, if (start > 0) 206 else 200, contentType, total - start, start, total)
        RandomAccessFile(file, "r").use { raf ->
            raf.seek(start)
            val buffer = ByteArray(BUFFER_SIZE)
            while (true) {
                val n = raf.read(buffer)
                if (n < 0) break
                out.write(buffer, 0, n)
            }
        }
        out.flush()
    }

    /** Opens the remote address, asking for the bytes from [rangeStart] on. */
    protected fun open(url: String, rangeStart: Long): HttpURLConnection {
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.connectTimeout = TIMEOUT
        connection.readTimeout = TIMEOUT
        // A start of 0 sends no Range header, so a full request normally gets 200, which
        // HttpProxyCacheServer is able to cache.
        if (rangeStart > 0) {
            connection.setRequestProperty("Range", "bytes=$rangeStart-")
        }
        return connection
    }

    /** Fetches a whole remote file into the cache; false if the remote answered with an error. */
    protected fun download(url: String, file: File): Boolean {
        val connection = open(url, 0)
        try {
            if (connection.responseCode >= 400) return false
            // The temporary file sits in the cache directory and is renamed only after the copy
            // finishes, so the cache file never appears half-written.
            val temp = File.createTempFile(file.name, ".download", cacheDir)
            connection.inputStream.use { input -> temp.outputStream().use { input.copyTo(it, BUFFER_SIZE) } }
            return temp.renameTo(file)
        } finally {
            connection.disconnect()
        }
    }

    companion object {
        /**
         * The copy buffer is 8 KiB. TIMEOUT is in milliseconds and applies to both connecting and
         * reading.
         */
        const val BUFFER_SIZE = 8 * 1024
        private const val TIMEOUT = 15000
    }
}
