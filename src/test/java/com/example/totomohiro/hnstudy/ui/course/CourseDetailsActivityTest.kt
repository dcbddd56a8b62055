/*
 * Drives the course details screen for a logged-in user and the seeded course 1, whose last
 * watched video opens paused at 5:00. Each test swaps in the Engine below through playAt and then
 * calls the player's own callbacks for playing, completion or error. Progress saves, seek rules
 * and exception reports are read back through rows(). The last-played record is read from the
 * "course" preferences.
 */
package com.example.totomohiro.hnstudy.ui.course

import com.example.totomohiro.hnstudy.logIn
import com.example.totomohiro.hnstudy.idleUntil
import com.example.totomohiro.hnstudy.rows
import android.content.Intent
import android.graphics.SurfaceTexture
import android.view.Surface
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.jzvd.CourseJzvdStd
import cn.jzvd.JZMediaInterface
import cn.jzvd.Jzvd
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.ui.course.details.CourseDetailsActivity
import com.example.totomohiro.hnstudy.ui.course.details.homework.HomeworkFragment
import com.example.totomohiro.hnstudy.ui.course.details.homework.details.HomeworkDetailsActivity
import com.google.android.material.tabs.TabLayout
import com.yz.base.util.SpUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/**
 * Course details with its player. No video decodes under Robolectric, so the playing engine is a test double that
 * reports a position; everything around it (progress saves, seek rules, the last-played record) is the app's.
 */
@RunWith(RobolectricTestRunner::class)
class CourseDetailsActivityTest {

    /** The engine as far as the screen sees it: a position, a length, and the seeks asked of it. */
    private class Engine(var position: Long, private val length: Long) : JZMediaInterface {
        /**
         * Every seekTo target in call order; the seek test compares the whole list.
         */
        val seeks = mutableListOf<Long>()
        override fun start() {}
        override fun prepare() {}
        override fun pause() {}
        /**
         * Reports playing at all times; nothing here changes it.
         */
        override fun isPlaying() = true
        /**
         * Only records the target. The position does not move, so a later step still starts from
         * the old position.
         */
        override fun seekTo(time: Long) { seeks += time }
        override fun release() {}
        /**
         * position is a var, so a test can move playback between clicks without a new engine.
         */
        override fun getCurrentPosition() = position
        override fun getDuration() = length
        override fun setVolume(leftVolume: Float, rightVolume: Float) {}
        override fun setSpeed(speed: Float) {}
        override fun setSurface(surface: Surface?) {}
        override fun setMaxVideoBitrate(bitrate: Int) {}
        override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {}
        override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {}
        /**
         * Returning true tells TextureView that the SurfaceTexture may be released.
         */
        override fun onSurfaceTextureDestroyed(surface: SurfaceTexture) = true
        override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
    }

    /**
     * Built fresh in open() for every test and kept so that tests can pause, resume, stop and
     * destroy the screen themselves.
     */
    private lateinit var controller: ActivityController<CourseDetailsActivity>
    private lateinit var player: CourseJzvdStd

    @Before
    fun open() {
        logIn()
        // The extras name course 1 from source 0, with its title and cover; that title later
        // appears in the exception report.
        controller = Robolectric.buildActivity(CourseDetailsActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), CourseDetailsActivity::class.java).putExtra("courseId", 1L)
                .putExtra("courseSource", 0).putExtra("title", "Java程序设计").putExtra("courseCoverUrl", "course/1.png"))
            .setup().visible()
        player = controller.get().findViewById(R.id.video_player)
        // the last watched video (seed: video 1 at 5:00 of 10:00) is set up, paused, at its position
        idleUntil("the last watched video") { player.originalUrl != null }
    }

    /** Plays on with the engine at `position` ms. */
    private fun playAt(position: Long): Engine {
        // 600000 ms, ten minutes, is the length that every engine here reports.
        val engine = Engine(position, 600000)
        player.mediaInterface = engine
        // The state is set before the callback so that the callback finds the player already
        // playing, as after a real start.
        player.state = Jzvd.STATE_PLAYING
        player.onStatePlaying()
        return engine
    }

    @Test
    fun showsTheCourseAndSavesProgressWhenLeft() {
        val activity = controller.get()
        assertEquals("第1讲 Java概述", activity.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals(listOf("详情", "视频", "作业"), activity.findViewById<TabLayout>(R.id.tab_layout).let { t -> (0 until t.tabCount).map { t.getTabAt(it)!!.text.toString() } })
        assertEquals("查看附件(2)", activity.findViewById<TextView>(R.id.tv_appendix).text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.iv_top_bar_right).visibility)
        assertEquals("https://cdn.videohost.example/video/c1-1.mp4", player.originalUrl)
        // 300000 ms is 5:00. The seeded position becomes both the pending seek and the furthest
        // point watched, which the fast-forward rule checks against.
        assertEquals(300000L, player.seekToInAdvance)
        assertEquals(300000L, player.currentPositionWhenMax)

        playAt(420000)
        // Pausing the activity saves the engine's position for video 1: 420000 ms, 7:00.
        controller.pause()
        idleUntil("the saved progress") {
            rows("videoLogs").any { (it["courseVideoId"] as Number).toLong() == 1L && (it["currentTime"] as Number).toLong() == 420000L }
        }
        // Each save also writes a watch log tagged with source Android.
        assertTrue(rows("watchLogs").any { it["source"] == "Android" })

        // playing again after the pause is logged as operation 1
        controller.resume()
        // A fresh engine at the same position, so the restart after the pause is what gets logged.
        playAt(420000)
        idleUntil("the operation log") { rows("videoOperateLogs").any { it["operateType"].toString().startsWith("1") } }

        // Tearing the screen down records the last played course and video in the "course"
        // preferences.
        controller.pause().stop().destroy()
        val last = SpUtil.getSp("course")
        assertEquals("1", last.getString("courseId", null))
        assertEquals("第1讲 Java概述", last.getString("videoName", null))
    }

    @Test
    fun watchedTimeKeepsCountingAcrossThePeriodicSaves() {
        fun saves() = rows("watchLogs").filter { it["source"] == "Android" }
        // Counts the Android watch logs that already exist, so only the new ones are judged.
        val seeded = saves().size
        playAt(420000)
        // a minute of playing: the save every 30 s runs twice, each over about 30 s of watching
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61))
        // Sixty-one seconds of looper time fire the 30 s save twice, at 30 s and at 60 s. Each
        // save must log at least 20000 ms watched, which allows some slack below the full 30 s.
        idleUntil("two saves") { saves().size == seeded + 2 }
        assertTrue(saves().toString(), saves().drop(seeded).all { (it["watchTime"] as Number).toLong() >= 20000 })
    }

    @Test
    fun detailsAndHomeworkTabs() {
        val activity = controller.get()
        // The details tab loads its HTML with a base URL, and the shadow's last load shows the
        // text without rendering it.
        val html = shadowOf(activity.findViewById<WebView>(R.id.web_view)).lastLoadDataWithBaseURL.data
        assertTrue(html, html.contains("本课程讲授Java语言"))

        // The homework fragment exists before its tab is selected, so its list can load while
        // hidden.
        val homework = activity.supportFragmentManager.fragments.filterIsInstance<HomeworkFragment>().single()
        val list = homework.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        idleUntil("the homework list") { list.adapter!!.itemCount == 2 }
        activity.findViewById<TabLayout>(R.id.tab_layout).getTabAt(2)!!.select()
        // Selecting the tab puts the list on screen; until then there is no holder at position 0.
        idleUntil("the homework tab") { list.findViewHolderForAdapterPosition(0) != null }
        Thread.sleep(1600) // the repeat guard remembers clicks across tests
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(HomeworkDetailsActivity::class.java.name, opened.component!!.className)
        // homeworkDetail carries the questions as a JSON array string, which the answer screen
        // reads back.
        assertEquals(1, opened.getIntExtra("type", 0))
        assertEquals(1, opened.getIntExtra("homeworkId", 0))
        assertEquals("[\"什么是JVM？\",\"Java有哪些基本数据类型？\"]", opened.getStringExtra("homeworkDetail"))
    }

    @Test
    fun fastForwardOnlyWithinWhatWasWatched() {
        // watched up to 5:00; at 4:50 only 10 s of watched video are ahead
        val engine = playAt(290000)
        // 290000 + 15000 = 305000 is past the 300000 mark already watched, so the step is refused
        // with a toast and no seek is made.
        player.mIvFastForward!!.performClick()
        assertEquals("未观看的区域不可快进", ShadowToast.getTextOfLatestToast())
        assertTrue(engine.seeks.isEmpty())

        Thread.sleep(1600) // the repeat guard
        // From 200000 the same 15 s step lands on 215000, within what was watched, so the seek is
        // made.
        engine.position = 200000
        player.mIvFastForward!!.performClick()
        assertEquals(listOf(215000L), engine.seeks)

        Thread.sleep(1600)
        // The engine still reports 200000, since seekTo only records, so backing off 15 s seeks to
        // 185000 with no watched check.
        player.mIvBackOff!!.performClick()
        assertEquals(listOf(215000L, 185000L), engine.seeks)
    }

    @Test
    fun theNextVideoStartsWhenOneCompletesButNotAfterTheLast() {
        val title = controller.get().findViewById<TextView>(R.id.tv_title)
        // 590000 is ten seconds before the 600000 ms end.
        playAt(590000)
        player.onAutoCompletion() // the engine's end-of-video call
        // On completion the finished video is saved at its full length, 600000 rather than its
        // last position, and then the next video is set up.
        idleUntil("the finished video saved to its end") {
            rows("videoLogs").any { (it["courseVideoId"] as Number).toLong() == 1L && (it["currentTime"] as Number).toLong() == 600000L }
        }
        assertEquals("第2讲 类与对象", title.text.toString())
        assertEquals("https://cdn.videohost.example/video/c1-2.mp4", player.originalUrl)
        idleUntil("the next video started") { player.state != Jzvd.STATE_NORMAL }

        // The previous engine is released before the next playAt replaces it.
        player.mediaInterface?.release()
        playAt(890000)
        player.onAutoCompletion()
        idleUntil("the last video") { title.text.toString() == "第3讲 集合" }

        // the last video completes and nothing follows
        player.mediaInterface?.release()
        playAt(1190000)
        player.onAutoCompletion()
        // Two hundred milliseconds of looper time give any follow-up a chance to run; the title
        // and the complete state must not change.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200))
        assertEquals("第3讲 集合", title.text.toString())
        assertEquals(Jzvd.STATE_AUTO_COMPLETE, player.state)
        // Clears the player's static state so that it does not carry into later tests.
        Jzvd.releaseAllVideos()
    }

    @Test
    fun aFailedPlaybackSavesTheProgressAndReportsWhereItFailed() {
        playAt(420000)
        // The codes and the message are passed as an engine error would report them; the report is
        // then found by that message.
        player.onError(1000, 1000, "ExoPlaybackException: Source error") // the engine's error call
        idleUntil("the progress at the failure") {
            rows("videoLogs").any { (it["courseVideoId"] as Number).toLong() == 1L && (it["currentTime"] as Number).toLong() == 420000L }
        }
        // Flattens a report's detailInfo list of name and value pairs into a map, turning values
        // into strings so that numbers compare as text.
        @Suppress("UNCHECKED_CAST")
        fun details(report: Map<String, Any?>) =
            (report["detailInfo"] as List<Map<String, Any?>>).associate { it["detailName"].toString() to it["detailValue"]?.toString() }
        idleUntil("the exception report") { rows("exceptionReports").any { details(it)["异常信息"] == "ExoPlaybackException: Source error" } }
        // single also asserts that this failure was reported exactly once.
        val report = rows("exceptionReports").single { details(it)["异常信息"] == "ExoPlaybackException: Source error" }
        // exceptionType goes through toString, so it matches whether it was stored as a number or
        // as a string.
        assertEquals("1", report["exceptionType"].toString())
        assertEquals("10001", report["userId"])
        assertEquals("Java程序设计", details(report)["课程名字"])
        assertEquals("第1讲 Java概述", details(report)["视频名字"])
        // The position at the failure, 420000, is reported as text.
        assertEquals("420000", details(report)["当前播放时间"])
        assertEquals(Jzvd.STATE_ERROR, player.state)
    }
}
