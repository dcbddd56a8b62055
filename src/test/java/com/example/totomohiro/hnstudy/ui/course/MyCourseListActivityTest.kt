/*
 * Drives MyCourseListActivity under Robolectric against the seeded course data, with logIn in
 * setUp so every test starts with a session. The first test checks the row titles, then checks
 * that a tap on a course that starts later only shows a toast while a started course opens
 * CourseDetailsActivity with its id and title. The second test adds 22 courses to the StandIn
 * store so the list needs two pages, makes the first load-more fail, and checks that the retry
 * fetches that same page.
 */
package com.example.totomohiro.hnstudy.ui.course

import com.example.totomohiro.hnstudy.refusedOnce
import com.example.totomohiro.hnstudy.logIn
import com.example.totomohiro.hnstudy.idleUntil
import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.ui.course.details.CourseDetailsActivity
import com.example.totomohiro.hnstudy.ui.course.list.MyCourseListActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.StandIn

@RunWith(RobolectricTestRunner::class)
class MyCourseListActivityTest {

    @Before
    fun setUp() {
        logIn()
    }

    /**
     * setup() and visible() attach the activity's window, so the RecyclerView lays out its rows
     * and findViewHolderForAdapterPosition can return them.
     */
    private fun open() = Robolectric.buildActivity(MyCourseListActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), MyCourseListActivity::class.java)).setup().visible().get()

    @Test
    fun listsTheCoursesAndOpensOnlyStartedOnes() {
        val activity = open()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        // seed: the class's three courses, one of them starting later; then the "no more" footer
        idleUntil("the course list") { list.adapter!!.itemCount == 4 }
        // Row 2 is the course that starts later and row 3 is the footer, so only rows 0 to 2 are
        // courses.
        fun row(i: Int) = list.findViewHolderForAdapterPosition(i)!!.itemView
        assertEquals("移动应用开发", row(2).findViewById<TextView>(R.id.tv_title).text.toString())

        Thread.sleep(1600) // the repeat guard remembers clicks across tests
        row(2).performClick()
        assertEquals("该课程尚未开始", ShadowToast.getTextOfLatestToast())
        Thread.sleep(1600)
        row(0).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(CourseDetailsActivity::class.java.name, started.component!!.className)
        // A missing extra would read as the default 0 and fail the check rather than throw.
        assertEquals(1L, started.getLongExtra("courseId", 0))
        assertEquals("Java程序设计", started.getStringExtra("title"))
    }

    @Test
    fun aFailedLoadMoreAsksForTheSamePageAgain() {
        // 25 courses: a page of 20, then 5
        synchronized(StandIn.start().store) {
            for (i in 1..22) StandIn.start().store.table("courses").add(linkedMapOf("courseId" to 100L + i, "classId" to 1L,
                "courseName" to "选修课$i", "courseSource" to 0L, "beginTime" to 0L, "cert" to 0L))
        }
        val activity = open()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        val refresh = activity.findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout)
        idleUntil("the first page") { list.adapter!!.itemCount == 20 }

        refusedOnce { activity.onLoadMore(refresh) }   // page 2 fails
        // The refused page leaves the 20 rows of page 1 as they were.
        assertEquals(20, list.adapter!!.itemCount)
        activity.onLoadMore(refresh)
        // page 2 again, not page 3: all 25 courses and the footer
        idleUntil("the second page") { list.adapter!!.itemCount == 26 }
    }
}
