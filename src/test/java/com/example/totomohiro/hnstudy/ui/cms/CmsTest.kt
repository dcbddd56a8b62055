/*
 * Exercises the college news list and the article screen. The list shows the category-two
 * articles, article 3 before article 1, with a footer after the last one, and a tap opens the
 * article by cmsId. A load-more that fails while offline leaves the list as it was, and a retry
 * asks for the same page. The article screen shows its title, counts the visit, and lists related
 * news that open further articles. startFresh resets the data before each test.
 */
package com.example.totomohiro.hnstudy.ui.cms

import com.example.totomohiro.hnstudy.offline
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.idleFor
import com.example.totomohiro.hnstudy.idleUntil
import com.example.totomohiro.hnstudy.startFresh
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandIn

@RunWith(RobolectricTestRunner::class)
class CmsTest {
    @Before
    fun setUp() = startFresh()

    /**
     * RecyclerView only creates holders for rows inside its bounds. The list is therefore measured
     * and laid out 1080 wide and 20000 tall, enough for every row, before the holder is taken. A
     * position past the adapter's count fails on the !!.
     */
    private fun row(list: RecyclerView, position: Int): View {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 20000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun collegeNewsListsCategoryTwoAndATapOpensTheArticle() {
        val activity = Robolectric.buildActivity(CmsListActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        idleUntil { list.adapter?.itemCount == 2 + 1 }    // articles 3 and 1, then the footer
        assertEquals("技能大赛获奖名单", row(list, 0).findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals(activity.getString(R.string.cms_foot), row(list, 2).findViewById<TextView>(R.id.tv_foot).text.toString())

        // Row 1 is article 1, so the started intent must name the details screen with cmsId 1.
        row(list, 1).performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(CmsDetailsActivity::class.java.name, opened.component?.className)
        assertEquals(1, opened.getIntExtra("cmsId", 0))
    }

    @Test
    fun aFailedLoadMoreAsksForTheSamePageAgain() {
        // 22 college news: a page of 20, then 2
        for (i in 1..20) StandIn.start().store.insert("cms", "cmsId", mutableMapOf<String, Any?>("cmsTitle" to "新闻$i",
            "cmsDesc" to "", "cmsContent" to "", "cmsIco" to "", "cmsType" to "3", "cmsCategory" to "2", "clicks" to 0, "createTime" to 1L * i))
        val activity = Robolectric.buildActivity(CmsListActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        val refresh = activity.findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout)
        // Twenty items and no footer: a full page, so more may follow.
        idleUntil { list.adapter?.itemCount == 20 }
        offline {   // the network drops while page 2 is asked for
            activity.onLoadMore(refresh)
            // Idling for a second lets the failed request finish inside the offline block, before
            // the network returns.
            idleFor(1000)
        }
        // The failure leaves the twenty loaded items untouched.
        assertEquals(20, list.adapter?.itemCount)

        // The second call must ask for page 2 again. Had the failed attempt moved the page on, the
        // last two items would never load.
        activity.onLoadMore(refresh)
        idleUntil { list.adapter?.itemCount == 22 + 1 }    // page 2 again, and the footer
    }

    @Test
    fun articleShowsItsTextCountsTheVisitAndListsRelatedNews() {
        val intent = Intent(RuntimeEnvironment.getApplication(), CmsDetailsActivity::class.java).putExtra("cmsId", 1)
        val activity = Robolectric.buildActivity(CmsDetailsActivity::class.java, intent).setup().get()
        val title = activity.findViewById<TextView>(R.id.tv_title)
        idleUntil { title.text.isNotEmpty() }
        assertEquals("学院获评优秀职业院校", title.text.toString())
        // Only the digits of the clicks label are compared, so the wording around the count does
        // not matter. The count 11 includes this visit.
        assertEquals("11", activity.findViewById<TextView>(R.id.tv_clicks).text.toString().filter { it.isDigit() })

        val related = activity.findViewById<RecyclerView>(R.id.recycler_view_news)
        // The related list loads after the article, so the test waits for it separately before
        // checking the section title.
        idleUntil { (related.adapter?.itemCount ?: 0) > 1 }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tv_recycler_title).visibility)
        row(related, 0).performClick()
        assertEquals(CmsDetailsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }
}
