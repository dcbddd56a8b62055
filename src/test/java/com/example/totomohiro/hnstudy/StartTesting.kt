/*
 * Shared helpers for the app's Robolectric tests. They reset state, log in over HTTP, idle the
 * main looper until network answers arrive, read private flags by reflection, and drive sliders,
 * pickers and dialogs. Replies come on OkHttp threads, so the waiting helpers poll the main looper
 * against wall-clock time. Tests usually call startFresh or logIn first, then idleUntil after each
 * action.
 */
package com.example.totomohiro.hnstudy

import android.content.Intent
import android.app.Dialog
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.NumberPicker
import android.widget.SeekBar
import androidx.core.os.bundleOf
import com.yz.base.ContextHolder
import com.yz.base.util.SpUtil
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.StandIn
import java.time.Duration

/** An intent for one of the app's screens, with the given extras. */
fun intentOf(cls: Class<*>, vararg extras: Pair<String, Any?>) =
    Intent(RuntimeEnvironment.getApplication(), cls).putExtras(bundleOf(*extras))

/** Fresh stand-in state, no saved login, no earlier clicks, and this test's application as the app's context. */
fun startFresh() {
    ContextHolder.setApplicationContext(RuntimeEnvironment.getApplication())
    StandIn.reset()
    forgetClicks()
    // Uses commit, not apply, so no saved token survives into the test.
    SpUtil.getUser().edit().clear().commit()
}

/** Starts fresh (unless `fresh` is false) and logs the account in through the stand-in, saved as the login screen saves it. */
fun logIn(mobile: String = "13800000001", password: String = "123456", fresh: Boolean = true) {
    // With fresh false, StandIn data and the click history from earlier steps are kept.
    if (fresh) startFresh()
    // Requests a token with the password grant, synchronously on the test thread.
    val body = okhttp3.FormBody.Builder().add("scope", "read").add("grant_type", "password")
        .add("username", mobile).add("password", password).build()
    val request = okhttp3.Request.Builder().url("https://service.campus.example/haip-auth-server/oauth/token").post(body).build()
    // A network failure throws from execute, and a body that isn't JSON throws from JSONObject.
    val token = okhttp3.OkHttpClient().newCall(request).execute().use { org.json.JSONObject(it.body!!.string()) }
    // Looks up the account by mobile under the store's lock. Its userId is saved below, and the !!
    // throws if no such account exists.
    val account = synchronized(StandIn.start().store) { StandIn.start().store.find("accounts", "mobile", mobile) }
    // token_type gets a trailing space, so bearer is saved as "bearer ", the form PushRoutingTest
    // writes by hand.
    SpUtil.getUser().edit()
        .putString("token", token.getString("access_token")).putString("refresh_token", token.optString("refresh_token"))
        .putString("token_type", token.getString("token_type") + " ")
        .putString("mobile", mobile).putString("phone", mobile).putString("userId", account!!["userId"].toString()).commit()
    // The number is also written to a separate phone preferences file.
    SpUtil.getEditor("phone").putString("phone", mobile).commit()
}

/** Runs the main looper, its clock moving on 50 ms a turn, until `done` holds (answers arrive from OkHttp's threads), at most 10 s. */
fun idleUntil(what: String = "the condition", done: () -> Boolean) {
    // Each turn advances the looper clock by 50 ms and sleeps 10 ms of real time, so the 10 s
    // limit is wall-clock time, not looper time. done is checked after idling, so even a condition
    // that is already true costs one turn.
    val end = System.currentTimeMillis() + 10000
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        if (done()) return
        Thread.sleep(10)
    }
    throw AssertionError("timed out waiting for $what")
}

/** Keeps the main looper running for about `millis` of wall-clock time, letting answers come back. */
fun idleFor(millis: Long) {
    val end = System.currentTimeMillis() + millis
    // Built on idleUntil with a clock condition. For millis above 10000 it throws instead of
    // returning.
    idleUntil { System.currentTimeMillis() >= end }
}

/** Whether pulling up loads another page (the layout keeps this flag to itself). */
fun loadMoreOn(layout: com.scwang.smart.refresh.layout.SmartRefreshLayout): Boolean =
    com.scwang.smart.refresh.layout.SmartRefreshLayout::class.java.getDeclaredField("mEnableLoadMore")
        .apply { isAccessible = true }.getBoolean(layout)

/** The row at a position of a list, after laying the whole list out. */
fun row(list: androidx.recyclerview.widget.RecyclerView, position: Int): View {
    // A 20000 px tall exact measure lays out every row of a moderately long list, so rows beyond
    // the screen get holders. A row outside that height gives null, and the !! throws.
    val spec = { size: Int -> View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY) }
    list.measure(spec(1080), spec(20000))
    list.layout(0, 0, 1080, 20000)
    return list.findViewHolderForAdapterPosition(position)!!.itemView
}

/** Forgets earlier tests' clicks: AntiShake drops a click on the same key within 1.5 s of wall-clock time. */
fun forgetClicks() = (com.yz.base.util.click.AntiShake::class.java.getDeclaredField("queue")
    .apply { isAccessible = true }.get(null) as com.yz.base.util.click.LimitQueue<*>).arrayList.clear()

/** Copies of the rows of a stand-in table. */
fun rows(table: String): List<Map<String, Any?>> = synchronized(StandIn.start().store) {
    // Rows are copied while the lock is held, so callers can read them afterwards without seeing
    // later changes.
    StandIn.start().store.table(table).map { LinkedHashMap(it) }
}

/** The stand-in's account of a user name, or null. */
fun account(username: String): Map<String, Any?>? =
    synchronized(StandIn.start().store) { StandIn.start().store.find("accounts", "username", username) }

/** The text of the last toast, or null. */
fun lastToast(): String? = ShadowToast.getTextOfLatestToast()

/** Drags the slider to [progress] (of 1000) and lets go. */
fun drag(slider: SeekBar, progress: Int) {
    // Maps progress onto the padded track. Example: width 1000 with 20 px padding on each side and
    // progress 500 gives 20 + 960 × 500 / 1000 = 500.
    val x = slider.paddingLeft + (slider.width - slider.paddingLeft - slider.paddingRight) * progress / 1000f
    val t = SystemClock.uptimeMillis()
    // A down and an up at the same point, 10 ms apart, with no move between them.
    slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, slider.height / 2f, 0))
    slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, slider.height / 2f, 0))
}

/** Drags the puzzle piece over the hole (the dark square of the background). */
fun solvePuzzle(dialog: Dialog = ShadowDialog.getLatestDialog()) {
    val slider = dialog.findViewById<SeekBar>(R.id.sb_puzzle_slider)
    val background = dialog.findViewById<ImageView>(R.id.iv_puzzle_background)
    val jigsaw = dialog.findViewById<ImageView>(R.id.iv_puzzle_jigsaw)
    // The drag maths needs laid-out widths and an enabled slider, so it waits for both.
    idleUntil { slider.isEnabled && background.width > 0 }
    val bitmap = (background.drawable as BitmapDrawable).bitmap
    // Scans columns left to right for the first pixel of exactly the hole's colour value. first
    // throws if there is none.
    val holeX = (0 until bitmap.width).first { x -> (0 until bitmap.height).any { y -> bitmap.getPixel(x, y) == 0xff303030.toInt() } }
    // Converts the hole's bitmap x to view pixels, then to a fraction of the piece's travel
    // (background width minus piece width), scaled to 1000. Example: holeX 150 on a 300 px bitmap
    // in a 600 px view with a 100 px piece gives 300 / 500 × 1000 = 600.
    drag(slider, (holeX * background.width.toFloat() / bitmap.width / (background.width - jigsaw.width) * 1000).toInt())
}

/** Clicks a view of the latest dialog (a picker's tv_confirm, a WarnDialog's tv_sure). */
fun clickInLatestDialog(id: Int) {
    ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()
    // Runs what the click posted to the main looper before returning.
    shadowOf(Looper.getMainLooper()).idle()
}

/** Turns the first wheel of the latest picker to `index` and confirms it. */
fun pickInLatestDialog(index: Int) {
    // Searches the dialog's view tree depth first and returns the first NumberPicker found.
    fun wheel(v: View): NumberPicker? = v as? NumberPicker
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { wheel(g.getChildAt(it)) } }
    // The !! throws if the dialog holds no picker. The confirm click then reads the value set
    // here.
    wheel(ShadowDialog.getLatestDialog().window!!.decorView)!!.value = index
    clickInLatestDialog(R.id.tv_confirm)
}

/**
 * A list screen over 22 rows (20 and 2): the first page loads, a load-more brings the rest with the "no more" footer,
 * and after that a pull-up asks for nothing.
 */
fun pagesToTheEnd(activity: android.app.Activity) {
    val list = activity.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycler_view)
    val refresh = activity.findViewById<com.scwang.smart.refresh.layout.SmartRefreshLayout>(R.id.smart_refresh_layout)
    // 20 is the size of the first page.
    idleUntil("the first page") { list.adapter!!.itemCount == 20 }
    // autoLoadMore returns true when it starts a load, so the first pull must start one.
    org.junit.Assert.assertTrue(refresh.autoLoadMore())
    // 23 is the 22 rows plus the footer item, so the count reaches it only once the footer has
    // been added.
    idleUntil("the last page") { list.adapter!!.itemCount == 23 }
    val foot = (list.adapter as com.chad.library.adapter.base.BaseQuickAdapter<*, *>).footerLayout!!
        .findViewById<android.widget.TextView>(R.id.tv_foot)
    org.junit.Assert.assertEquals(activity.getString(R.string.no_more_for_now), foot.text.toString())
    // Waiting for RefreshState.None first means the false below comes from the no-more state, not
    // from a load that is still running.
    idleUntil("the load-more to settle") { refresh.state == com.scwang.smart.refresh.layout.constant.RefreshState.None }
    org.junit.Assert.assertFalse(refresh.autoLoadMore())
}

/**
 * Ends the session on the server, so that what `request` asks for is refused (the refusal logs the app out before the
 * screen hears of it), lets that answer through and logs in again.
 */
fun refusedOnce(request: () -> Unit) {
    // apply updates the in-memory preferences at once, so request already sees the bad token.
    SpUtil.getUser().edit().putString("token", "expired").apply()
    request()
    // The refusal logs the app out, and isLogin turning false marks that point.
    idleUntil("the refusal") { !SpUtil.isLogin() }
    // A further 300 ms lets the screen receive the refused answer before the new login.
    idleFor(300)
    // fresh = false skips startFresh, so StandIn data and the click history are kept.
    logIn(fresh = false)
}

/** Runs `block` with the network down (the stand-in out of reach over https), then brings it back. */
fun offline(block: () -> Unit) {
    // Points the https proxy at port 1 so new https connections fail. The old value is restored in
    // finally even if block throws.
    val port = System.getProperty("https.proxyPort")
    System.setProperty("https.proxyPort", "1")
    try {
        block()
    } finally {
        System.setProperty("https.proxyPort", port)
    }
}
