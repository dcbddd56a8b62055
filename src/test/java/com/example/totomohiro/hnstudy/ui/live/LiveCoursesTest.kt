/*
 * Exercises following live courses while logged in. Both the list and the details screen send a
 * follow, and followed reads the courseFollows rows to prove the follow was stored for user 10001.
 * The list test also taps rows: a course whose live has not started opens LiveDetailsActivity, and
 * row 2 opens CourseDetailsActivity. The details test expects the follow button to disappear and
 * the follower count to rise from 1 to 2.
 */
package com.example.totomohiro.hnstudy.ui.live

import com.example.totomohiro.hnstudy.logIn
import com.example.totomohiro.hnstudy.idleUntil
import com.example.totomohiro.hnstudy.rows
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.ui.course.details.CourseDetailsActivity
import com.example.totomohiro.hnstudy.ui.live.details.LiveDetailsActivity
import com.example.totomohiro.hnstudy.ui.live.list.LiveListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LiveCoursesTest {

    @Before
    fun setUp() {
        logIn()
    }

    private fun followed(courseId: Long) = rows("courseFollows")
        .any { (it["courseId"] as Number).toLong() == courseId && it["userId"] == "10001" }

    @Test
    fun listFollowsACourseAndOpensByLiveState() {
        val activity = Robolectric.buildActivity(LiveListActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), LiveListActivity::class.java)).setup().visible().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        idleUntil("the live courses") { list.adapter!!.itemCount == 4 }
        fun row(i: Int) = list.findViewHolderForAdapterPosition(i)!!.itemView

        row(0).findViewById<View>(R.id.tv_focus_on).performClick()
        idleUntil("the follow") { row(0).findViewById<TextView>(R.id.tv_focus_on).text.toString() == "已关注" }
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast())
        // Row 0 is course 11, the same id that is checked in the started intent below.
        assertTrue(followed(11))

        Thread.sleep(1600) // the repeat guard remembers clicks across tests
        row(0).performClick()
        shadowOf(activity).nextStartedActivity.let {
            // not started yet: the live course's own page
            assertEquals(LiveDetailsActivity::class.java.name, it.component!!.className)
            assertEquals(11L, it.getLongExtra("courseId", 0))
        }
        Thread.sleep(1600)
        // Row 2 is in a different live state, so its tap opens the general course page instead of
        // the live one.
        row(2).performClick()
        assertEquals(CourseDetailsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun detailsFollowHidesTheButton() {
        val activity = Robolectric.buildActivity(LiveDetailsActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), LiveDetailsActivity::class.java).putExtra("courseId", 11L)).setup().get()
        val follow = activity.findViewById<View>(R.id.liveBtn)
        // The button becomes visible only once the details have arrived, so it marks the end of
        // the load.
        idleUntil("the details") { follow.visibility == View.VISIBLE }
        assertEquals("职业规划直播课", activity.findViewById<TextView>(R.id.titleText).text.toString())
        assertEquals("1", activity.findViewById<TextView>(R.id.numText).text.toString())

        follow.performClick()
        idleUntil("the follow") { follow.visibility == View.GONE }
        // The count rises from 1 to 2 with the new follower.
        assertEquals("2", activity.findViewById<TextView>(R.id.numText).text.toString())
        assertTrue(followed(11))
    }
}
