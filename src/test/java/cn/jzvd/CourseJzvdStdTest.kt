package cn.jzvd

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import com.yz.base.ContextHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.ServerSocket
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CourseJzvdStdTest {

    @Test
    fun failedPlaybackGoesThroughMedia3ToTheScreensOnError() {
        ContextHolder.setApplicationContext(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val player = CourseJzvdStd(activity)
        activity.setContentView(player)
        val events = mutableListOf<String>()
        player.setOnVideoListener(object : CourseJzvdStd.OnVideoListener {
            override fun startVideo() { events.add("start") }
            override fun onStatePause() {}
            override fun onStateError() { events.add("stateError") }
            override fun onStateAutoComplete() {}
            override fun onSelectSpeed(speed: Int) {}
            override fun onStatePlaying() { events.add("playing") }
            override fun onStartTrackingTouch() {}
            override fun onStopTrackingTouch(time: Long) {}
            override fun onScreenFullscreen(type: Int) {}
            override fun onError(error: String) { events.add("error:$error") }
        })
        // nothing listens on this port, so the engine's data source fails to connect
        val port = ServerSocket(0).use { it.localPort }
        player.setUp("http://127.0.0.1:$port/course.mp4", "course", 0)
        player.startVideo()
        assertEquals(Jzvd.STATE_PREPARING, player.state)

        val deadline = System.currentTimeMillis() + 10_000
        while (events.none { it.startsWith("error:") } && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }

        assertEquals(listOf("start", "stateError"), events.take(2))
        assertTrue(events[2], events[2].startsWith("error:") && events[2].contains("ExoPlaybackException"))
        assertEquals(Jzvd.STATE_ERROR, player.state)
        assertEquals("重试", player.findViewById<TextView>(com.yz.base.R.id.jz_start).text.toString())
        Jzvd.releaseAllVideos()
    }
}
