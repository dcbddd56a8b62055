/*
 * Runs the app's HttpRequest against StandIn through the whole login flow. It covers a password or
 * SMS-code token request through postAuth, an authorised call made with the saved token, and a
 * refused token that logs the user out. Callbacks arrive on the main looper, so every request is
 * followed by await, which idles that looper until the callback has stored its answer. The SMS
 * test reads the sent code from StandIn's store and checks that a wrong code is refused and that
 * the right code works only once.
 */
package com.yz.net

import android.os.Looper
import com.yz.base.ContextHolder
import com.yz.base.util.SpUtil
import com.yz.net.bean.Result
import com.yz.net.bean.user.GetUserInfoBean
import com.yz.net.callback.HttpCallback
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandIn

/** The app's HttpRequest against the backend stand-in, reached through the proxy and trust-store settings only. */
@RunWith(RobolectricTestRunner::class)
class BackendStandInTest {
    /**
     * One request object is shared by every call. Changing the saved token in SpUtil changes what
     * later calls send, and the refused-token step relies on that.
     */
    private val request = HttpRequest.getRequest()

    @Before
    fun setUp() {
        // StandIn is reset before each test so that state from earlier tests does not carry over.
        StandIn.reset()
        ContextHolder.setApplicationContext(RuntimeEnvironment.getApplication())
    }

    /** Idles the main looper until the callback has answered (a few seconds at most). */
    private fun <T> await(answer: () -> T?): T {
        val end = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            // The first non-null answer ends the wait. A null answer keeps polling every 10 ms
            // until five seconds have passed, after which an AssertionError is thrown.
            answer()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("no answer from the stand-in")
    }

    /** postAuth as LoginPresenter calls it: (true for onSuccess, the result). */
    private fun token(url: String, form: Map<String, String>): Pair<Boolean, Result<Map<String, Any?>>> {
        // Set from the callback on the main looper. await reads it after idling that same looper.
        var answer: Pair<Boolean, Result<Map<String, Any?>>>? = null
        request.postAuth(url, form, object : HttpCallback<Map<String, Any?>>() {
            override fun onSuccess(result: Result<Map<String, Any?>>) { answer = true to result }
            override fun onError(result: Result<Map<String, Any?>>) { answer = false to result }
        })
        return await { answer }
    }

    /**
     * Saves only the token and token_type, taken from the access_token and token_type keys of the
     * token response's data.
     */
    private fun saveLogin(token: Map<String, Any?>) {
        // as LoginPresenter stores it
        SpUtil.user.edit().putString("token", token["access_token"] as String)
            .putString("token_type", "${token["token_type"]} ").apply()
    }

    @Test
    fun passwordLoginThenAuthorisedCallSucceedsAndRefusedTokenLogsOut() {
        val (ok, login) = token("https://service.campus.example/haip-auth-server/oauth/token",
            mapOf("scope" to "read", "grant_type" to "password", "username" to "13800000001", "password" to "123456"))
        assertTrue(ok)
        // login.data is the token response body, which holds access_token and token_type.
        saveLogin(login.data)

        var detail: Result<GetUserInfoBean>? = null
        request.get("https://api.example/haip-auth-server/oapi/user-detail", null, object : HttpCallback<GetUserInfoBean>() {
            override fun onSuccess(result: Result<GetUserInfoBean>) { detail = result }
        })
        assertEquals("zhangsan", await { detail }.data.username)

        // Replaces only the token with one the server does not know; the saved type stays as it
        // was.
        SpUtil.user.edit().putString("token", "not-a-token").apply()
        var refused: Result<String>? = null
        request.postJson("https://api.example/haip-biz/user-student/is-bind", JSONObject(), object : HttpCallback<String>() {
            override fun onSuccess(result: Result<String>) { refused = result }
            override fun onError(result: Result<String>) { refused = result }
        })
        // The 401 reaches the callback and also clears the login state.
        assertEquals(401, await { refused }.code)
        assertFalse(SpUtil.isLogin())
    }

    @Test
    fun smsLoginTakesOnlyTheLastCodeSentToThePhone() {
        val sms = "https://service.campus.example/haip-auth-server/sms-login"
        fun form(code: String) = mapOf("scope" to "read", "grant_type" to "mobile", "mobile" to "13800000002", "mobileCode" to code)
        var sent: Result<String>? = null
        request.postJson("https://service.campus.example/haip-auth-server/sms/send-login-code",
            JSONObject(mapOf("mobile" to "13800000002")), object : HttpCallback<String>() {
                override fun onSuccess(result: Result<String>) { sent = result }
            })
        await { sent }
        // The code is read from the store rather than from the response, so the test does not
        // depend on what send-login-code returns.
        val code = StandIn.start().store.lastSms("13800000002")
        // Any six-digit value other than the real code works; the choice only avoids colliding
        // with it.
        val wrong = if (code == "000000") "111111" else "000000"

        // A wrong code goes to onError, carrying the server's message.
        val (refusedOk, refused) = token(sms, form(wrong))
        assertFalse(refusedOk)
        assertEquals("验证码错误", refused.message)
        val (ok, login) = token(sms, form(code))
        assertTrue(ok)
        assertEquals("bearer", login.data["token_type"])
        // Sending the same code again fails, so a successful login uses up its code.
        assertFalse("a code logs in once", token(sms, form(code)).first)
    }
}
