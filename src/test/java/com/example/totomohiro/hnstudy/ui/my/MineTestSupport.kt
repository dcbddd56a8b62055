package com.example.totomohiro.hnstudy.ui.my

import android.os.Looper
import com.yz.base.ContextHolder
import com.yz.base.util.SpUtil
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.StandIn

/**
 * Test support for the Mine tab's screens: a fresh stand-in, a saved login as the app keeps it, and
 * idling the main looper while answers come back on OkHttp's threads.
 */
object MineTestSupport {

    /** Resets the stand-in and saves a login for the account, as the login screen does. */
    fun login(username: String = "zhangsan", password: String = "123456", mobile: String = "13800000001") {
        ContextHolder.setApplicationContext(RuntimeEnvironment.getApplication())
        StandIn.reset()
        val form = FormBody.Builder().add("grant_type", "password").add("scope", "read")
            .add("username", username).add("password", password).build()
        val body = OkHttpClient().newCall(
            Request.Builder().url("https://service.campus.example/haip-auth-server/oauth/token").post(form).build()
        ).execute().use { it.body!!.string() }
        val token = JSONObject(body)
        SpUtil.getEditor("user").putString("token", token.getString("access_token"))
            .putString("token_type", token.getString("token_type") + " ").commit()
        SpUtil.getEditor("phone").putString("phone", mobile).commit()
    }

    /** Idles the main looper until the condition holds (at most about five seconds). */
    fun idleUntil(condition: () -> Boolean): Boolean {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return true
            Thread.sleep(50)
        }
        shadowOf(Looper.getMainLooper()).idle()
        return condition()
    }

    /** The text of the last toast, or null. */
    fun lastToast(): String? = ShadowToast.getTextOfLatestToast()

    fun account(name: String): Map<String, Any?>? = StandIn.start().store.find("accounts", "username", name)
}
