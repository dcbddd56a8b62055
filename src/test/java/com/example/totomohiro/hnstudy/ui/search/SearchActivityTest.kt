/*
 * Exercises the search screen. Hot words load into a tag layout, and Enter in the text field
 * starts a search whose results fill a RecyclerView. Searched terms end up under the key record in
 * the search preferences, checked once the screen is destroyed. They are stored as one string,
 * each term followed by a comma. enter() sends only a key-down event, and that is enough to
 * trigger a search.
 */
package com.example.totomohiro.hnstudy.ui.search

import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.idleUntil
import com.example.totomohiro.hnstudy.logIn
import com.example.totomohiro.hnstudy.ui.course.details.CourseDetailsActivity
import com.yz.base.util.SpUtil
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SearchActivityTest {
    @Before
    fun setUp() {
        logIn()
    }

    private fun enter(field: EditText) {
        field.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
    }

    @Test
    fun hotWordsShowAndASearchListsMatchingCoursesAndIsRemembered() {
        val controller = Robolectric.buildActivity(SearchActivity::class.java).setup()
        val activity = controller.get()
        val hot = activity.findViewById<ViewGroup>(R.id.tfl_hot_search)
        // Polled because the hot words arrive asynchronously after setup; three are expected for
        // the logged-in user.
        idleUntil { hot.childCount == 3 }

        val field = activity.findViewById<EditText>(R.id.et_search)
        // Focus is requested so the key event goes to a focused field.
        field.requestFocus()
        field.setText("Java")
        enter(field)
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        idleUntil { list.adapter?.itemCount == 1 + 1 }     // one course and the footer
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.smart_refresh_layout).visibility)
        assertEquals(View.GONE, hot.visibility)

        // The activity is not made visible, so the list is measured and laid out by hand at
        // 1080×4000 to create the view holder for position 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Java程序设计", row.findViewById<TextView>(R.id.tv_title).text.toString())
        row.performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(CourseDetailsActivity::class.java.name, opened.component?.className)
        // The row's course id is passed on as a long extra; 0 is the fallback, so 1 proves it was
        // set.
        assertEquals(1L, opened.getLongExtra("courseId", 0))

        controller.pause().stop().destroy()
        // After destroy the record holds just this one term followed by a comma.
        assertEquals("Java,", SpUtil.getSp("search").getString("record", null))
    }

    @Test
    fun emptyTextAndNoMatchAreToldToTheUser() {
        val activity = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        val field = activity.findViewById<EditText>(R.id.et_search)
        enter(field)
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast())

        field.setText("无此课程")
        enter(field)
        idleUntil { ShadowToast.getTextOfLatestToast() == "没有搜索到对应内容" }
    }

    @Test
    fun theNewestTenStoredTermsShowAndARecentOneIsNotStoredAgain() {
        // Twelve terms in stored order, giving t1,t2, … t12, with a comma after each.
        val stored = (1..12).joinToString("") { "t$it," }
        SpUtil.getEditor("search").putString("record", stored).commit()
        val controller = Robolectric.buildActivity(SearchActivity::class.java).setup()
        val history = controller.get().findViewById<ViewGroup>(R.id.tfl_historical_search)
        // Only ten of the twelve are shown, newest first: t12 at the top down to t3, so t1 and t2
        // are left out.
        idleUntil { history.childCount == 10 }
        // A tag may be a TextView itself or a group whose first child is the TextView; both shapes
        // are read.
        fun tag(i: Int) = (history.getChildAt(i) as? TextView ?: (history.getChildAt(i) as ViewGroup).getChildAt(0) as TextView).text.toString()
        assertEquals(listOf("t12", "t3"), listOf(tag(0), tag(9)))

        val field = controller.get().findViewById<EditText>(R.id.et_search)
        // t12 is already among the recent terms, so searching it again must leave the stored
        // string exactly as seeded.
        field.setText("t12")
        enter(field)
        controller.pause().stop().destroy()
        assertEquals(stored, SpUtil.getSp("search").getString("record", null))
    }
}
