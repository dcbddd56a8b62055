package com.example.totomohiro.hnstudy.ui.my

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import com.example.totomohiro.hnstudy.R
import com.yz.base.ContextHolder
import com.yz.base.util.SpUtil
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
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
        com.example.totomohiro.hnstudy.forgetClicks()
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

    /** Clicks a view of the latest dialog (a picker's tv_confirm, a WarnDialog's tv_sure). */
    fun clickInLatestDialog(id: Int) {
        ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Turns the first wheel of the latest picker to `index` and confirms it. */
    fun pickInLatestDialog(index: Int) {
        fun wheel(v: View): NumberPicker? = v as? NumberPicker
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { wheel(g.getChildAt(it)) } }
        wheel(ShadowDialog.getLatestDialog().window!!.decorView)!!.value = index
        clickInLatestDialog(R.id.tv_confirm)
    }

    /** The rows of a stand-in table. */
    fun table(name: String): List<Map<String, Any?>> = synchronized(StandIn.start().store) {
        StandIn.start().store.table(name).toList()
    }

    /** Idles the main looper for about the given time, letting answers come back. */
    fun idleFor(millis: Long) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The text of the last toast, or null. */
    fun lastToast(): String? = ShadowToast.getTextOfLatestToast()

    fun account(name: String): Map<String, Any?>? = StandIn.start().store.find("accounts", "username", name)
}
