/*
 * Drives CourseJzvdStd and its JZMediaExo engine under Robolectric against local sockets. The
 * first test points playback at a port nobody listens on. It checks that the listener hears start,
 * then stateError, then an error naming ExoPlaybackException, and that the retry label is shown.
 * The second test calls the engine's seek, volume, surface and bitrate setters from the test
 * thread. It reads the ExoPlayer's state back through onPlayer.
 */
package cn.jzvd

import android.app.Activity
import android.graphics.SurfaceTexture
import android.os.Handler
import android.os.Looper
import android.view.Surface
import android.widget.TextView
import androidx.media3.common.util.Size
import androidx.media3.exoplayer.ExoPlayer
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
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit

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
        // startVideo only moves the player to preparing; the failure arrives later on the main
        // looper.
        assertEquals(Jzvd.STATE_PREPARING, player.state)

        val deadline = System.currentTimeMillis() + 10_000
        // Idles the main looper in 100 ms steps so posted player callbacks run, with a short sleep
        // so the loading thread can progress. Gives up after 10 s.
        while (events.none { it.startsWith("error:") } && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }

        // Order matters: the state callback must come before the error text.
        assertEquals(listOf("start", "stateError"), events.take(2))
        assertTrue(events[2], events[2].startsWith("error:") && events[2].contains("ExoPlaybackException"))
        assertEquals(Jzvd.STATE_ERROR, player.state)
        // In the error state the start button's text becomes the retry label.
        assertEquals("重试", player.findViewById<TextView>(com.yz.base.R.id.jz_start).text.toString())
        // Releases every player Jzvd tracks, so none outlives this test.
        Jzvd.releaseAllVideos()
    }

    /** Runs [use] on the engine's player thread, the only thread the player may be used on. */
    private fun <T> JZMediaExo.onPlayer(use: (ExoPlayer) -> T): T {
        // Reads private fields of JZMediaExo by reflection. Renaming simpleExoPlayer or
        // mMediaHandler there breaks this helper.
        fun field(name: String) = JZMediaExo::class.java.getDeclaredField(name).apply { isAccessible = true }.get(this)
        val task = FutureTask { use(field("simpleExoPlayer") as ExoPlayer) }
        (field("mMediaHandler") as Handler).post(task)
        // Blocks the test thread for up to 5 s. If the handler thread never runs the task, get
        // throws a TimeoutException.
        return task.get(5, TimeUnit.SECONDS)
    }

    /** Seeks, volume, surface and bitrate set from the UI thread reach the player on its own thread. */
    @Test
    fun callsFromTheUiThreadReachThePlayer() {
        ContextHolder.setApplicationContext(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // the server takes the connection but never answers, so the video stays loading
        ServerSocket(0).use { silent ->
            val player = CourseJzvdStd(activity)
            player.setUp("http://127.0.0.1:${silent.localPort}/course.mp4", "course", 0)
            // The engine is built and prepared by hand, so the test holds the object whose private
            // fields onPlayer reads.
            val exo = JZMediaExo(player).apply { prepare() }
            // Moves the player to 3000 directly. The seekTo(0) below must still reach it.
            exo.onPlayer { it.seekTo(3000) } // stands for playback moving on
            exo.seekTo(0)
            assertEquals(0L, exo.onPlayer { it.currentPosition })
            exo.seekTo(5000)
            // The player is moved to 9000, then seekTo(5000) is repeated. This checks that a seek
            // to the same target as before is not dropped.
            exo.onPlayer { it.seekTo(9000) }
            exo.seekTo(5000)
            assertEquals(5000L, exo.onPlayer { it.currentPosition })
            exo.setVolume(0.3f, 0.3f)
            assertEquals(0.3f, exo.onPlayer { it.volume }, 0f)
            exo.setSurface(null)
            // A null surface reports Size.ZERO, and a real Surface of unknown size reports
            // Size.UNKNOWN. Seeing both shows that each call reached the player.
            assertEquals(Size.ZERO, exo.onPlayer { it.surfaceSize })
            exo.setSurface(Surface(SurfaceTexture(0)))
            assertEquals(Size.UNKNOWN, exo.onPlayer { it.surfaceSize })
            // The bitrate cap lands in trackSelectionParameters.maxVideoBitrate.
            exo.setMaxVideoBitrate(500_000)
            assertEquals(500_000, exo.onPlayer { it.trackSelectionParameters.maxVideoBitrate })
            exo.release()
        }
    }
}
