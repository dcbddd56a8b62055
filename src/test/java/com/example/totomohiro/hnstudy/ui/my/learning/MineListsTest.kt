/*
 * Exercises the Mine tab's list screens (certificates, learning path, schools, majors and classes)
 * against rows in the StandIn store after logIn(). Each test waits until the BaseQuickAdapter
 * holds data and the RecyclerView has laid out rows. It then clicks the first row and checks the
 * one explicit Intent that was started. Some tests edit the store first, under its monitor: one
 * marks every video of course 1 finished so a certificate exists, another adds classes to force a
 * second page. A login with a second account checks that a screen without classes shows a dialog
 * and finishes.
 */
package com.example.totomohiro.hnstudy.ui.my.learning

import com.example.totomohiro.hnstudy.refusedOnce
import com.example.totomohiro.hnstudy.logIn
import com.example.totomohiro.hnstudy.idleUntil
import com.example.totomohiro.hnstudy.clickInLatestDialog
import com.example.totomohiro.hnstudy.idleFor
import android.app.Activity
import android.content.Intent
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.ui.course.details.CourseDetailsActivity
import com.example.totomohiro.hnstudy.ui.my.certificate.detail.CertificateActivity
import com.example.totomohiro.hnstudy.ui.my.certificate.list.MyCertificateListActivity
import com.example.totomohiro.hnstudy.ui.my.learning.path.LearningPathActivity
import com.example.totomohiro.hnstudy.ui.my.major.MyMajorActivity
import com.example.totomohiro.hnstudy.ui.my.myclass.MyClassActivity
import com.example.totomohiro.hnstudy.ui.my.school.MySchoolActivity
import com.example.totomohiro.hnstudy.ui.web.content.WebContentActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandIn

/** The Mine tab's lists: certificates, learning path, schools. */
@RunWith(RobolectricTestRunner::class)
class MineListsTest {

    @Before
    fun setUp() = logIn()

    /**
     * Pulls every started Intent, oldest first, until nextStartedActivity returns null, which ends
     * generateSequence. Intents without a component are dropped, so callers' single() counts only
     * explicit screen starts.
     */
    private fun started(activity: Activity): List<Intent> =
        generateSequence { shadowOf(activity).nextStartedActivity }.filter { it.component != null }.toList()

    /**
     * Child 0 is the first laid-out row, which matches adapter position 0 only while the list has
     * not scrolled.
     */
    private fun firstRow(list: RecyclerView) = list.getChildAt(0)

    @Test
    fun certificatesListTheFinishedCoursesAndOpenTheCertificate() {
        // the student finishes every video of course 1, which awards a certificate
        val store = StandIn.start().store
        // The store is edited while holding its monitor, so these writes do not interleave with
        // other code that synchronizes on the same object.
        synchronized(store) {
            for (video in store.where("courseVideos", "courseId", 1L)) {
                // An existing log for this video and user is reused, and otherwise one is
                // inserted, so repeated runs over seeded logs never add duplicates.
                val log = store.find("videoLogs", "courseVideoId", video["courseVideoId"], "userId", "10001")
                    ?: store.insert("videoLogs", "id", linkedMapOf<String, Any?>("id" to null, "userId" to "10001", "courseId" to 1L,
                        "courseVideoId" to video["courseVideoId"], "watchTime" to 1L, "updateTime" to 1L))
                // Setting finishTime on every video's log is what makes course 1 finished.
                log["finishTime"] = 1733097600000L
            }
        }
        // The name and img extras go in with the Intent; the header is expected to show the name
        // back.
        val activity = Robolectric.buildActivity(MyCertificateListActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), MyCertificateListActivity::class.java)
                .putExtras(bundleOf("name" to "张三", "img" to ""))).setup().get()
        assertEquals("张三", activity.findViewById<TextView>(R.id.tv_name).text.toString())
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        // Both conditions are needed, because data can be present before any row view exists for
        // firstRow to read.
        idleUntil { (list.adapter as BaseQuickAdapter<*, *>).data.isNotEmpty() && list.childCount > 0 }

        val title = firstRow(list).findViewById<TextView>(R.id.tv_title).text.toString()
        firstRow(list).performClick()
        // single() fails if the click started no screen or more than one.
        val page = started(activity).single()
        assertEquals(CertificateActivity::class.java.name, page.component!!.className)
        // The row's title is handed on as courseName.
        assertEquals(title, page.getStringExtra("courseName"))
    }

    @Test
    fun learningPathListsTheCoursesAndOpensOne() {
        val activity = Robolectric.buildActivity(LearningPathActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        idleUntil { (list.adapter as BaseQuickAdapter<*, *>).data.isNotEmpty() && list.childCount > 0 }
        firstRow(list).performClick()
        val course = started(activity).single()
        assertEquals(CourseDetailsActivity::class.java.name, course.component!!.className)
        // A getLongExtra result of 0 means the extra is missing, so any positive id passes.
        assertTrue(course.getLongExtra("courseId", 0) > 0)
    }

    @Test
    fun schoolsAreListedAndOpenTheirPage() {
        val activity = Robolectric.buildActivity(MySchoolActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        // At least two rows must be laid out before the first row's seeded school name is checked.
        idleUntil { (list.adapter as BaseQuickAdapter<*, *>).data.size >= 2 && list.childCount >= 2 }
        assertEquals("示范职业学院", firstRow(list).findViewById<TextView>(R.id.tv_title).text.toString())
        firstRow(list).performClick()
        val page = started(activity).single()
        assertEquals(WebContentActivity::class.java.name, page.component!!.className)
        // Schools open the web content page with type 3 and the school's id.
        assertEquals(3, page.getIntExtra("type", 0))
        assertEquals(1, page.getIntExtra("id", 0))
    }

    @Test
    fun majorsAreListedAndOpenTheirPage() {
        val activity = Robolectric.buildActivity(MyMajorActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        idleUntil { (list.adapter as BaseQuickAdapter<*, *>).data.size >= 2 && list.childCount >= 2 }
        val title = firstRow(list).findViewById<TextView>(R.id.tv_title).text.toString()
        firstRow(list).performClick()
        val page = started(activity).single()
        assertEquals(WebContentActivity::class.java.name, page.component!!.className)
        // Majors open the same page with type 1 and pass the row's title.
        assertEquals(1, page.getIntExtra("type", 0))
        assertEquals(title, page.getStringExtra("title"))
    }

    @Test
    fun anAccountWithoutAClassIsToldSoAndTheListCloses() {
        // This login replaces the one from setUp with an account that has no class.
        logIn("13800000002", "lisi2024")
        val activity = Robolectric.buildActivity(MySchoolActivity::class.java).setup().get()
        idleUntil { org.robolectric.shadows.ShadowDialog.getLatestDialog() != null }
        // Confirming the dialog is what finishes the screen.
        clickInLatestDialog(com.yz.base.R.id.tv_sure)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aFailedLoadMoreAsksForTheSamePageAgain() {
        // ten more classes, each of its own major and school: 12 rows, a page of 10 and then 2
        val store = StandIn.start().store
        synchronized(store) {
            // Ids 11 to 20 give each new class its own school and major, all linked to student 1
            // as non-default. With the seeded rows, this gives 12 rows per list: a page of 10,
            // then 2.
            for (i in 11L..20L) {
                store.table("schools").add(linkedMapOf("schoolId" to i, "schoolName" to "学院$i"))
                store.table("majors").add(linkedMapOf("majorId" to i, "schoolId" to i, "majorName" to "专业$i"))
                store.table("classes").add(linkedMapOf("classId" to i, "majorId" to i, "schoolId" to i, "className" to "班$i"))
                store.table("classStudents").add(linkedMapOf("studentId" to 1L, "classId" to i, "isDefault" to 0L))
            }
        }
        // The same failed-then-retried load runs on all three screens, and each one yields its
        // final row count.
        val shown = listOf(MySchoolActivity::class.java, MyMajorActivity::class.java, MyClassActivity::class.java).map {
            val activity = Robolectric.buildActivity(it).setup().get()
            val data = (activity.findViewById<RecyclerView>(R.id.recycler_view).adapter as BaseQuickAdapter<*, *>).data
            val refresh = activity.findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout)
            idleUntil("the first page") { data.size == 10 }
            // After the cast, Kotlin smart-casts activity, so the plain onLoadMore call on the
            // next line compiles. refusedOnce makes this request fail.
            refusedOnce { (activity as OnRefreshLoadMoreListener).onLoadMore(refresh) }   // page 2 fails
            activity.onLoadMore(refresh)
            // The size is read after a fixed wait rather than awaited. Retrying the right page
            // gives 12, while asking for a later page would leave 10.
            idleFor(1000)
            data.size
        }
        assertEquals(listOf(12, 12, 12), shown)
    }
}
