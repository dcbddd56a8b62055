package com.example.totomohiro.hnstudy.ui

import android.os.Looper
import com.yz.base.ContextHolder
import com.yz.base.util.SpUtil
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import standin.StandIn

/** Test support for the course-area screens: the stand-in's state, a saved login and waiting for network answers. */
object StandInSupport {

    /** Seed state, no login. */
    fun reset(): StandIn {
        ContextHolder.setApplicationContext(RuntimeEnvironment.getApplication())
        StandIn.reset()
        com.example.totomohiro.hnstudy.forgetClicks()
        SpUtil.getUser().edit().clear().apply()
        return StandIn.start()
    }

    /** Saves a login of seed account `userId` the way the login screen does. */
    fun login(userId: String = "10001") {
        val store = StandIn.start().store
        val token = store.issueToken(store.find("accounts", "userId", userId))
        SpUtil.getUser().edit().putString("token", token["access_token"] as String)
            .putString("token_type", "${token["token_type"]} ").putString("userId", userId).apply()
    }

    /** Runs the main looper, its clock moving on 50 ms a turn, until `done` holds (a few seconds at most). */
    fun await(what: String = "the stand-in's answer", done: () -> Boolean) {
        val end = System.currentTimeMillis() + 8000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out waiting for $what")
    }

    fun rows(table: String): List<Map<String, Any?>> = synchronized(StandIn.start().store) {
        StandIn.start().store.table(table).map { LinkedHashMap(it) }
    }
}
