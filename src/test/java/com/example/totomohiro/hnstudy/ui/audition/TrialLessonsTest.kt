/*
 * Covers the trial lessons. The list opens the tapped trial by its id. The details screen plays
 * the first video, switches videos from its list without reloading the description, and at the end
 * of playback shows a dialog naming the contact teacher saved in preferences. startFresh resets
 * the seeded trials before each test.
 */
package com.example.totomohiro.hnstudy.ui.audition

import com.example.totomohiro.hnstudy.startFresh
import com.example.totomohiro.hnstudy.idleUntil
import android.content.Intent
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.jzvd.VideoJzvdStd
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.ui.audition.details.AuditionDetailsActivity
import com.example.totomohiro.hnstudy.ui.audition.list.AuditionListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import com.yz.base.util.SpUtil

@RunWith(RobolectricTestRunner::class)
class TrialLessonsTest {

    @Before
    fun setUp() {
        startFresh()
    }

    @Test
    fun listOpensTheTappedTrial() {
        val activity = Robolectric.buildActivity(AuditionListActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), AuditionListActivity::class.java)).setup().visible().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        idleUntil("the trials") { list.adapter!!.itemCount == 3 }
        // Position 1 is the second of the three seeded trials, so its click must carry trialId 2
        // in the started intent.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals(2, shadowOf(activity).nextStartedActivity.getIntExtra("trialId", 0))
    }

    @Test
    fun detailsKeepTheDescriptionWhileVideosAreChosen() {
        val activity = Robolectric.buildActivity(AuditionDetailsActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), AuditionDetailsActivity::class.java).putExtra("trialId", 1)).setup().visible().get()
        val player = activity.findViewById<VideoJzvdStd>(R.id.video_player)
        val description = activity.findViewById<WebView>(R.id.web_view)
        // Reads the last HTML given to the description WebView, or an empty string before any
        // load, so the checks can see text that is never rendered.
        fun shown() = shadowOf(description).lastLoadDataWithBaseURL?.data ?: ""
        // The player URL and the description load separately, so the test waits for both before
        // asserting either one.
        idleUntil("the details and the first video") { player.originalUrl != null && shown().contains("零基础学Python") }
        assertEquals("https://cdn.vendor.example/video/t1-1.mp4", player.originalUrl)

        val videos = activity.findViewById<RecyclerView>(R.id.recycler_view)
        // Tapping the second entry of the video list must move the player to that video's URL at
        // once.
        videos.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals("https://cdn.vendor.example/video/t1-2.mp4", player.originalUrl)
        // Checking the description after the switch shows that choosing a video leaves the loaded
        // text in place.
        assertTrue(shown(), shown().contains("零基础学Python"))

        // at the end the dialog names the contact teacher that the Mine tab saved
        SpUtil.getEditor("config").putString("contact_teacher", "teacher_wang2024").commit()
        // Calling the completion callback directly produces the end of a video without any
        // playback.
        activity.onStateAutoComplete()
        val text = ShadowDialog.getLatestDialog().findViewById<TextView>(com.yz.base.R.id.tv_content).text.toString()
        assertEquals(activity.getString(R.string.online) + "teacher_wang2024", text)
    }
}
