/*
 * Covers search paging, history order and taps on results, on a screen opened after logging in
 * with a seeded history of Java followed by the database term. Course rows are inserted into the
 * store from StandIn.start() under its monitor, so the paging tests have 21 matches. results casts
 * the list's adapter to BaseQuickAdapter to read its data list, and tags reads a TagFlowLayout's
 * labels in view order. refusedOnce wraps one load-more so that its request is refused, and the
 * last test uses that to check which page the retry asks for.
 */
package com.example.totomohiro.hnstudy.ui.search

import com.example.totomohiro.hnstudy.refusedOnce
import android.content.Intent
import android.view.KeyEvent
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.idleUntil
import com.example.totomohiro.hnstudy.logIn
import com.example.totomohiro.hnstudy.ui.live.details.LiveDetailsActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.yz.base.util.SpUtil
import com.yz.widget.flowlayout.TagFlowLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import standin.StandIn

@RunWith(RobolectricTestRunner::class)
class SearchTest {
    private lateinit var screen: ActivityController<SearchActivity>
    /**
     * Getters, not stored values: each read goes through the current controller and looks the view
     * up again.
     */
    private val activity get() = screen.get()
    private val results get() = activity.findViewById<RecyclerView>(R.id.recycler_view).adapter as BaseQuickAdapter<*, *>

    @Before
    fun open() {
        logIn()
        SpUtil.getEditor("search").putString("record", "Java,数据库,").commit()
        screen = Robolectric.buildActivity(SearchActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), SearchActivity::class.java)).setup().visible()
    }

    private fun search(text: String) {
        val field = activity.findViewById<EditText>(R.id.et_search)
        field.setText(text)
        field.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
    }

    private fun tags(id: Int) = activity.findViewById<TagFlowLayout>(id).children
        .map { (it as? TextView ?: (it as android.view.ViewGroup).getChildAt(0) as TextView).text.toString() }.toList()

    @Test
    fun storedHistoryShowsNewestFirstAndResultsPageToTheTotal() {
        // All 21 inserts hold the store's monitor for the whole loop, so other code that
        // synchronizes on the store sees either none or all of them.
        synchronized(StandIn.start().store) {
            for (i in 1..21) StandIn.start().store.insert("courses", "courseId",
                mutableMapOf<String, Any>("classId" to 1, "courseName" to "练习课$i", "courseSource" to 0, "beginTime" to 0L))
        }
        idleUntil { tags(R.id.tfl_historical_search).size == 2 }
        // Stored order is oldest first; the layout shows it reversed.
        assertEquals(listOf("数据库", "Java"), tags(R.id.tfl_historical_search))

        search("练习课")
        // A first page holds 20 rows, so 21 matches leave one row for page 2. autoLoadMore then
        // returns true while more can load, and false once the data reach the total.
        idleUntil { results.data.size == 20 }
        val refresh = activity.findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout)
        assertTrue("more pages to load", refresh.autoLoadMore())
        idleUntil { results.data.size == 21 }
        assertFalse("paging ends at the total", refresh.autoLoadMore())
        // The new term goes to the front of the shown history.
        assertEquals(listOf("练习课", "数据库", "Java"), tags(R.id.tfl_historical_search))

        screen.pause().stop().destroy()
        // In the stored string the new term is appended at the end.
        assertEquals("Java,数据库,练习课,", SpUtil.getSp("search").getString("record", null))
    }

    @Test
    fun anUpcomingLiveOpensTheLiveScreenAndAnUnstartedCourseOnlyToasts() {
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        fun tap(position: Int) {
            Thread.sleep(1600) // the repeat-tap guard drops taps closer than 1.5 s
            list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
            // Runs the main looper so the click's effects are in place before the assertions.
            shadowOf(android.os.Looper.getMainLooper()).idle()
        }
        search("直播") // 职业规划直播课 (not yet live) first
        idleUntil { results.data.size == 2 && list.findViewHolderForAdapterPosition(1) != null }
        tap(0)
        shadowOf(activity).nextStartedActivity.let {
            assertEquals(LiveDetailsActivity::class.java.name, it.component!!.className)
            // The upcoming live found first carries course id 11.
            assertEquals(11L, it.getLongExtra("courseId", 0))
        }

        search("移动应用") // starts in 2100
        idleUntil { results.data.size == 1 && list.findViewHolderForAdapterPosition(0) != null }
        tap(0)
        assertEquals(activity.getString(R.string.this_course_has_not_started_yet), ShadowToast.getTextOfLatestToast())
        // nextStartedActivity is null, so the toast is the tap's only effect.
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun aFailedLoadMoreAsksForTheSamePageAgain() {
        synchronized(StandIn.start().store) {
            for (i in 1..21) StandIn.start().store.insert("courses", "courseId",
                mutableMapOf<String, Any>("classId" to 1, "courseName" to "练习课$i", "courseSource" to 0, "beginTime" to 0L))
        }
        search("练习课")
        idleUntil { results.data.size == 20 }
        val refresh = activity.findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout)
        refusedOnce { activity.onLoadMore(refresh) }   // page 2 fails
        // Reaching exactly 21 rows shows that the retry asked for page 2 again rather than moving
        // on to page 3.
        activity.onLoadMore(refresh)
        idleUntil("page 2 again") { results.data.size == 21 }
    }
}
