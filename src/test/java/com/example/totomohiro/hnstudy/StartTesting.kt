package com.example.totomohiro.hnstudy

import android.os.Looper
import com.yz.base.ContextHolder
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandIn

/** Fresh stand-in state and this test's application as the app's context. */
fun startFresh() {
    StandIn.reset()
    ContextHolder.setApplicationContext(RuntimeEnvironment.getApplication())
}

/** Runs the main looper until the condition holds (answers arrive from OkHttp's threads), at most 5 s. */
fun idleUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    while (!condition() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
    shadowOf(Looper.getMainLooper()).idle()
    assertTrue("condition not met in 5 s", condition())
}
