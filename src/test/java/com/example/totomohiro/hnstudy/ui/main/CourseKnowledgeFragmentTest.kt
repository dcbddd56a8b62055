/*
 * Drives the course-knowledge tab of MainActivity under Robolectric and checks what its three
 * lists show and which screens their rows open. openTab builds the activity, selects the third
 * bottom tab and returns the view of the single CourseKnowledgeFragment. list picks one
 * RecyclerView out of that view. The tests poll these lists with idleUntil and read started
 * intents through the activity's shadow. The activity field is only assigned inside openTab, so
 * openTab must run before anything reads it.
 */
package com.example.totomohiro.hnstudy.ui.main

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.idleUntil
import com.example.totomohiro.hnstudy.logIn
import com.example.totomohiro.hnstudy.row
import com.example.totomohiro.hnstudy.startFresh
import com.example.totomohiro.hnstudy.ui.audition.details.AuditionDetailsActivity
import com.example.totomohiro.hnstudy.ui.live.details.LiveDetailsActivity
import com.example.totomohiro.hnstudy.ui.login.LoginActivity
import com.example.totomohiro.hnstudy.ui.main.course.CourseKnowledgeFragment
import com.google.android.material.tabs.TabLayout
import com.yz.base.Constant
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CourseKnowledgeFragmentTest {
    @Before
    fun setUp() = startFresh()

    private lateinit var activity: MainActivity

    private fun openTab(): View {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The bottom bar is reached by position: the second child of the first view under the
        // content frame, cast to TabLayout.
        val tabs = (activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).getChildAt(1) as TabLayout
        tabs.getTabAt(2)!!.select()
        // single() fails the test unless exactly one CourseKnowledgeFragment is attached once the
        // tab is selected.
        return activity.supportFragmentManager.fragments.filterIsInstance<CourseKnowledgeFragment>().single().requireView()
    }

    private fun list(tab: View, id: Int) = tab.findViewById<RecyclerView>(id)

    @Test
    fun loggedInUserSeesCoursesLiveCoursesAndTrialsAndOpensThem() {
        logIn()
        val tab = openTab()
        // Both the enrolled list and the live list must reach three rows before any row is read;
        // the trial list is awaited on its own below.
        idleUntil { list(tab, R.id.rv_my_course).adapter?.itemCount == 3 && list(tab, R.id.rv_live_course).adapter?.itemCount == 3 }
        assertEquals("Java程序设计", row(list(tab, R.id.rv_my_course), 0).findViewById<TextView>(R.id.tv_title).text.toString())
        idleUntil { (list(tab, R.id.rv_audition_course).adapter?.itemCount ?: 0) > 0 }

        val live = list(tab, R.id.rv_live_course)
        // Collecting all three titles lets the tap below find its row by title, so the check does
        // not depend on the order the live courses come in.
        val titles = (0 until 3).map { row(live, it).findViewById<TextView>(R.id.tv_title).text.toString() }
        row(live, titles.indexOf("职业规划直播课")).performClick()          // not begun yet: its live page
        val liveIntent = shadowOf(activity).nextStartedActivity
        assertEquals(LiveDetailsActivity::class.java.name, liveIntent.component?.className)
        assertEquals(11L, liveIntent.getLongExtra("courseId", 0))

        // Waits out the click delay so the next tap is not dropped as a repeat.
        Thread.sleep(Constant.CLICK_DELAY_TIME.toLong())
        row(list(tab, R.id.rv_audition_course), 0).performClick()
        val trial = shadowOf(activity).nextStartedActivity
        assertEquals(AuditionDetailsActivity::class.java.name, trial.component?.className)
        assertEquals(1, trial.getIntExtra("trialId", 0))
    }

    @Test
    fun loggedOutUserSeesOnlyTrialsAndIsAskedToLogInForMore() {
        val tab = openTab()
        idleUntil { (list(tab, R.id.rv_audition_course).adapter?.itemCount ?: 0) > 0 }
        assertEquals(View.GONE, tab.findViewById<View>(R.id.cl_my_course).visibility)
        // Pops every intent queued so far; the loop body is empty, so afterwards the next read
        // sees only what the see-more tap starts.
        while (shadowOf(activity).nextStartedActivity != null) Unit
        tab.findViewById<View>(R.id.tv_live_see_more).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }
}
