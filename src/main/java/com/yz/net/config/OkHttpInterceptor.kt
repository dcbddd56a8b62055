/*
 * An OkHttp interceptor that, only while KLog.DEBUG is set, logs each finished exchange and
 * returns the response unchanged. The first log line holds the method, status code, message,
 * round-trip time, URL and decoded request body, formatted through a string resource. The second
 * log line prints the response body as JSON. Calls whose URL contains group1, upload or download
 * are left out of both log lines.
 */
package com.yz.net.config

import com.yz.base.util.BaseUtil
import com.yz.base.util.KLog
import com.yz.net.R
import okhttp3.Interceptor
import okhttp3.Response
import okio.Buffer
import okio.BufferedSource
import java.io.IOException
import java.nio.charset.Charset

/**
 * charset is the fallback for decoding a request or response body when its Content-Type carries no
 * charset parameter.
 */
class OkHttpInterceptor(private val charset: Charset) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        //打印网络请求数据日志，方便调试
        val request = chain.request()
        // The request is sent before anything is logged, so the status and timing fields are known
        // when the log is built.
        val response: Response = chain.proceed(request)
        val url = response.request.url.toString()
        if (KLog.DEBUG) {
            // A URL containing any one of these substrings skips logging, so its bodies are never
            // copied into memory here.
            if (!url.contains("group1") && !url.contains("upload") && !url.contains("download")) {
                var requestBodyStr: String? = ""
                val requestBody = request.body
                if (requestBody != null) {
                    val buffer = Buffer()
                    // writeTo copies the request body into a local buffer so it can be decoded as
                    // text.
                    requestBody.writeTo(buffer)
                    val type = requestBody.contentType()
                    val cs = type?.charset(charset) ?: charset
                    requestBodyStr = buffer.readString(cs)
                }
                var bodySource: BufferedSource? = null
                val responseBody = response.body
                responseBody?.let {
                    bodySource = it.source()
                }
                // request(Long.MAX_VALUE) makes the source load the whole response body into its
                // buffer, so the clone read below sees all of it while the caller can still read
                // the body in full.
                bodySource?.request(Long.MAX_VALUE)
                // Round-trip time in milliseconds, for example 1500 sent and 1820 received gives
                // 320.
                val time = response.receivedResponseAtMillis - response.sentRequestAtMillis
                KLog.dLog(
                    "response", BaseUtil.getResString(
                        R.string.http_interceptor_print,
                        response.request.method,
                        response.code,
                        response.message,
                        time,
                        response.request.url,
                        requestBodyStr
                    )
                )
                KLog.jsonLog(kotlin.runCatching {
                    // Decoding a clone leaves the source buffer unread; any exception is logged
                    // and the JSON log then gets an empty string.
                    return@runCatching bodySource?.buffer?.clone()?.let {
                        val cs = responseBody?.contentType()?.charset(charset) ?: charset
                        it.readString(cs)
                    } ?: ""
                }.onFailure {
                    KLog.eLog(it)
                }.getOrDefault(""), "response")
            }
        }
        return response
    }

}
