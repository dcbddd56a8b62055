/*
 * Checks HttpRequest against a MockWebServer that is started fresh for each test. A response body
 * of code, message and data is parsed into the callback's type argument and delivered on the main
 * thread. A non-200 code or an unreachable server goes to onError with its code, and uploads reach
 * StandIn over TLS. recorder builds a callback that stores its outcome in a one-slot array. await
 * idles the main looper until that slot is filled or five seconds pass, so every request is
 * followed by an await before its result is read.
 */
package com.yz.net

import android.os.Looper
import com.yz.base.ContextHolder
import com.yz.net.bean.PageInfo
import com.yz.net.bean.Result
import com.yz.net.callback.HttpCallback
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HttpRequestTest {

    /**
     * A minimal item type with one field, into which page content is parsed.
     */
    class Item {
        var name: String? = null
    }

    /** What a callback received, and whether it ran on the main thread. */
    class Outcome<T>(val success: Boolean, val result: Result<T>, val onMain: Boolean)

    /** An anonymous HttpCallback<T> (HttpRequest reads T from it) that stores what it gets in box[0]. */
    private inline fun <reified T> recorder(box: Array<Outcome<T>?>) = object : HttpCallback<T>() {
        override fun onSuccess(result: Result<T>) {
            // Recording onMain lets the tests check that callbacks are posted to the main looper.
            box[0] = Outcome(true, result, Looper.myLooper() == Looper.getMainLooper())
        }

        override fun onError(result: Result<T>) {
            box[0] = Outcome(false, result, Looper.myLooper() == Looper.getMainLooper())
        }
    }

    private lateinit var server: MockWebServer

    @Before
    fun setUp() {
        ContextHolder.setApplicationContext(RuntimeEnvironment.getApplication())
        server = MockWebServer()
        server.start()
    }

    @After
    fun tearDown() {
        server.shutdown()
    }

    private fun url(path: String) = server.url(path).toString()

    private fun <T> await(recorder: () -> Outcome<T>?): Outcome<T> {
        val end = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            recorder()?.let { return it }
            Thread.sleep(10)
        }
        fail("no callback")
        // Never reached, since fail throws. It only lets the function end without a return value.
        throw IllegalStateException()
    }

    private fun json(body: String, status: Int = 200) = MockResponse().setResponseCode(status).setBody(body)

    @Test
    fun successDataIsParsedIntoTheCallbacksTypeOnTheMainThread() {
        server.enqueue(json("""{"code":200,"message":"ok","data":{"content":[{"name":"语文"}],"totalCount":1,"totalPages":1}}"""))
        val page = arrayOfNulls<Outcome<PageInfo<Item>>>(1)
        // The index operator is HttpRequest's get, taking the URL, a query map and a callback.
        HttpRequest.getRequest()[url("/haip-biz/course/list"), mapOf("pageNum" to "1"), recorder(page)]
        val got = await { page[0] }
        assertTrue(got.success && got.onMain)
        assertEquals("语文", got.result.data.content!![0].name)
        assertEquals(1, got.result.data.totalCount)
        // pageNum=1 is appended to the path, which confirms that the map is sent as query
        // parameters.
        assertEquals("/haip-biz/course/list?pageNum=1", server.takeRequest().path)

        // JSON scalars reach a String callback as text
        server.enqueue(json("""{"code":200,"message":"ok","data":5}"""))
        val count = arrayOfNulls<Outcome<String>>(1)
        HttpRequest.request.postJson(url("/notice/getUnReadNumber"), JSONObject(), recorder(count))
        // The data 5 is a JSON number, but the callback asks for a String, so it arrives as the
        // text 5.
        assertEquals("5", await { count[0] }.result.data)
    }

    @Test
    fun failuresGoToOnErrorWithTheirCode() {
        server.enqueue(json("""{"code":2001,"message":"未分配班级","data":null}"""))
        val business = arrayOfNulls<Outcome<Any>>(1)
        // The HTTP status is 200 here. The body's code 2001 alone routes the result to onError,
        // and its message is passed on with it.
        HttpRequest.request.postMap(url("/classes/list"), mapOf("a" to "b"), recorder(business))
        val got = await { business[0] }
        assertFalse(got.success)
        assertTrue(got.onMain)
        assertEquals(2001, got.result.code)
        assertEquals("未分配班级", got.result.message)

        val offlineUrl = url("/x")
        // The URL is taken before shutdown, so the request goes to a port with nothing listening.
        server.shutdown()
        val offline = arrayOfNulls<Outcome<String>>(1)
        HttpRequest.request.postJson(offlineUrl, JSONObject(), recorder(offline))
        val failed = await { offline[0] }
        assertFalse(failed.success)
        // A connection failure has no body, so the result's code is -1 and its data is null.
        assertEquals(-1, failed.result.code)
        assertNull(failed.result.data)
    }

    /** Files are uploaded over TLS: with cleartext cut off (http proxy port closed) both uploads still arrive. */
    @Test
    fun uploadsGoOverHttps() {
        standin.StandIn.start()
        val port = System.getProperty("http.proxyPort")
        // The port comes from a socket that is closed right away, so nothing is listening on it.
        System.setProperty("http.proxyPort", java.net.ServerSocket(0).use { it.localPort }.toString())
        try {
            val file = java.io.File.createTempFile("note", ".txt").apply { writeText("homework") }
            val one = arrayOfNulls<Outcome<String>>(1)
            HttpRequest.request.upload(file, recorder(one))
            assertTrue(await { one[0] }.success)
            val many = arrayOfNulls<Outcome<List<String>>>(1)
            HttpRequest.request.uploadMany(listOf(file), recorder(many))
            assertTrue(await { many[0] }.success)
        } finally {
            // The previous proxy port is restored in finally, so later tests reach StandIn again
            // even if an upload fails.
            System.setProperty("http.proxyPort", port)
        }
    }
}
