/*
 * Drives the tabs of LearningPlanActivity: the recent tab, the paged learning tab with its
 * load-more and failure retry, the rule that only started courses open, and the dialog for a
 * student with no class. openTab selects a tab and waits for the pager's fragment for that
 * position to resume. It returns both the activity and that LearningPlanChildFragment.
 * learningTabFirstPage adds twenty extra courses to StandIn's courses table before opening tab 1,
 * so the list has more than one page to load.
 */
package com.example.totomohiro.hnstudy.ui.main

import com.example.totomohiro.hnstudy.refusedOnce
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.idleUntil
import com.example.totomohiro.hnstudy.loadMoreOn
import com.example.totomohiro.hnstudy.logIn
import com.example.totomohiro.hnstudy.row
import com.example.totomohiro.hnstudy.startFresh
import com.example.totomohiro.hnstudy.ui.course.details.CourseDetailsActivity
import com.example.totomohiro.hnstudy.ui.main.learning.LearningPlanActivity
import com.example.totomohiro.hnstudy.ui.main.learning.LearningPlanChildFragment
import com.google.android.material.tabs.TabLayout
import com.yz.base.Constant
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.StandIn

@RunWith(RobolectricTestRunner::class)
class LearningPlanTest {
    @Before
    fun setUp() = startFresh()

    private fun openTab(position: Int): Pair<LearningPlanActivity, LearningPlanChildFragment> {
        val activity = Robolectric.buildActivity(LearningPlanActivity::class.java).setup().get()
        activity.findViewById<TabLayout>(R.id.tab_layout).getTabAt(position)!!.select()
        lateinit var page: LearningPlanChildFragment
        // "f" plus the position is the tag ViewPager2's FragmentStateAdapter gives its page
        // fragments. The lookup is repeated on every poll because the page is added later, and
        // isResumed == true also rules out a null fragment.
        idleUntil {
            activity.supportFragmentManager.findFragmentByTag("f$position")?.also { page = it as LearningPlanChildFragment }?.isResumed == true
        }
        return activity to page
    }

    /** The learning tab, logged in, over the class's courses and 20 more, once its first page of 20 is in. */
    private fun learningTabFirstPage(): Pair<LearningPlanActivity, LearningPlanChildFragment> {
        logIn()
        // The twenty rows belong to classId 1 and are added before the tab opens, so the first
        // request already sees them.
        for (i in 1..20) StandIn.start().store.insert("courses", "courseId", mutableMapOf<String, Any?>(
            "courseName" to "选修课$i", "courseSource" to 0, "classId" to 1, "beginTime" to 1693526400000L))
        val (activity, page) = openTab(1)
        // Exactly 20 rows is one full first page.
        idleUntil { page.requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter?.itemCount == 20 }
        return activity to page
    }

    @Test
    fun learningTabPagesThroughTheCoursesAndOpensOnlyStartedOnes() {
        val (activity, page) = learningTabFirstPage()
        val list = page.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        val refresh = page.requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout)
        // Load-more is still on after the first page, since more courses remain.
        assertTrue(loadMoreOn(refresh))

        page.onLoadMore(refresh)                           // what pulling up at the end of the list calls
        idleUntil { (list.adapter?.itemCount ?: 0) > 20 }
        // With every course loaded, load-more is turned off.
        assertFalse(loadMoreOn(refresh))

        // Titles are read for every row so the taps below can find their courses by name.
        val titles = (0 until list.adapter!!.itemCount).map { row(list, it).findViewById<TextView>(R.id.tv_title).text.toString() }
        row(list, titles.indexOf("移动应用开发")).performClick()     // begins in the future
        // A course that has not begun shows a toast instead of opening.
        assertEquals(activity.getString(R.string.this_course_has_not_started_yet), ShadowToast.getTextOfLatestToast())
        Thread.sleep(Constant.CLICK_DELAY_TIME.toLong())     // a second tap inside the anti-shake window is dropped
        row(list, titles.indexOf("Java程序设计")).performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(CourseDetailsActivity::class.java.name, opened.component?.className)
        // A started course opens CourseDetailsActivity with its id as a long extra.
        assertEquals(1L, opened.getLongExtra("courseId", 0))
    }

    @Test
    fun aFailedLoadMoreAsksForTheSamePageAgain() {
        val (_, page) = learningTabFirstPage()
        val list = page.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        val refresh = page.requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout)
        // refusedOnce makes this first load-more call fail. The next call must ask for the same
        // page again, and the list growing past 20 is the proof.
        refusedOnce { page.onLoadMore(refresh) }   // page 2 fails
        page.onLoadMore(refresh)
        idleUntil { (list.adapter?.itemCount ?: 0) > 20 }
    }

    @Test
    fun recentTabShowsTheCoursesWatchedThisWeek() {
        logIn()
        // Stamping the first video log with the current time puts its course within this week.
        StandIn.start().store.find("videoLogs", "courseVideoId", 1)["updateTime"] = System.currentTimeMillis()
        val (_, page) = openTab(0)
        val list = page.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        idleUntil { list.adapter?.itemCount == 1 && row(list, 0).findViewById<TextView>(R.id.tv_title) != null }   // not the empty view
        assertEquals("Java程序设计", row(list, 0).findViewById<TextView>(R.id.tv_title).text.toString())
    }

    @Test
    fun studentWithoutAClassIsToldToContactTheTeacher() {
        // Logs in with the second test account, which has no class.
        logIn("13800000002", "lisi2024")
        openTab(1)
        // Waits for the dialog, since it only appears after the class check answers.
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val text = ShadowDialog.getLatestDialog().findViewById<TextView>(com.yz.base.R.id.tv_content).text.toString()
        assertTrue(text, text.startsWith("您还没有分配班级"))
    }
}
