package com.example.totomohiro.hnstudy

import android.os.Looper
import com.yz.base.ContextHolder
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandIn
import java.time.Duration

/** Fresh stand-in state and this test's application as the app's context. */
fun startFresh() {
    StandIn.reset()
    forgetClicks()
    ContextHolder.setApplicationContext(RuntimeEnvironment.getApplication())
}

/** Runs the main looper until the condition holds (answers arrive from OkHttp's threads), at most 10 s. */
fun idleUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10000
    while (!condition() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(20)
    }
    shadowOf(Looper.getMainLooper()).idle()
    assertTrue("condition not met in 10 s", condition())
}

/** Logs the seeded student (13800000001) in through the stand-in, as the login screen saves it. */
fun logIn(mobile: String = "13800000001", password: String = "123456") {
    val body = okhttp3.FormBody.Builder().add("scope", "read").add("grant_type", "password")
        .add("username", mobile).add("password", password).build()
    val request = okhttp3.Request.Builder().url("https://service.campus.example/haip-auth-server/oauth/token").post(body).build()
    val token = okhttp3.OkHttpClient().newCall(request).execute().use { org.json.JSONObject(it.body!!.string()) }
    com.yz.base.util.SpUtil.getUser().edit()
        .putString("token", token.getString("access_token"))
        .putString("token_type", token.getString("token_type") + " ")
        .putString("mobile", mobile).putString("phone", mobile).commit()
    com.yz.base.util.SpUtil.getEditor("phone").putString("phone", mobile).commit()
}

/** Whether pulling up loads another page (the layout keeps this flag to itself). */
fun loadMoreOn(layout: com.scwang.smart.refresh.layout.SmartRefreshLayout): Boolean =
    com.scwang.smart.refresh.layout.SmartRefreshLayout::class.java.getDeclaredField("mEnableLoadMore")
        .apply { isAccessible = true }.getBoolean(layout)

/** The row at a position of a list, after laying the whole list out. */
fun row(list: androidx.recyclerview.widget.RecyclerView, position: Int): android.view.View {
    val spec = { size: Int -> android.view.View.MeasureSpec.makeMeasureSpec(size, android.view.View.MeasureSpec.EXACTLY) }
    list.measure(spec(1080), spec(20000))
    list.layout(0, 0, 1080, 20000)
    return list.findViewHolderForAdapterPosition(position)!!.itemView
}

/** Forgets earlier tests' clicks: AntiShake drops a click on the same key within 1.5 s of wall-clock time. */
fun forgetClicks() = (com.yz.base.util.click.AntiShake::class.java.getDeclaredField("queue")
    .apply { isAccessible = true }.get(null) as com.yz.base.util.click.LimitQueue<*>).arrayList.clear()
