/*
 * Checks the notice list's paging, unread marks and taps. It also checks the details screen's
 * attachment download, all for the account logged in by setUp. A helper inserts twenty extra
 * notices, giving a first page of 20 and a second of 4, and row() lays the whole list out so any
 * position has a view. One test pages to the end and taps a linked notice. Another fails the
 * second page once with refusedOnce and retries it. A third opens a notice without a link and
 * downloads its attachment.
 */
package com.example.totomohiro.hnstudy.ui.notice

import com.example.totomohiro.hnstudy.refusedOnce
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.idleUntil
import com.example.totomohiro.hnstudy.logIn
import com.example.totomohiro.hnstudy.ui.cms.CmsDetailsActivity
import com.example.totomohiro.hnstudy.ui.notice.details.NoticeDetailsActivity
import com.example.totomohiro.hnstudy.ui.notice.list.NoticeListActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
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
import org.robolectric.shadows.ShadowToast
import standin.StandIn

@RunWith(RobolectricTestRunner::class)
class NoticeTest {
    @Before
    fun setUp() {
        logIn()
    }

    /** The row at a position, after laying the whole list out. */
    private fun row(list: RecyclerView, position: Int): View {
        // An exact 1080 by 20000 measure and layout makes every row get a view, so
        // findViewHolderForAdapterPosition finds positions far down the list; the !! throws
        // otherwise.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 20000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Returns the visibility of a row's unread mark.
     */
    private fun unreadMark(list: RecyclerView, position: Int): Int = row(list, position).findViewById<View>(R.id.isReadImg).visibility

    /** The notice list over 20 more notices, older than the seed's 4, once its first page of 20 is in (a second has 4). */
    private fun noticesFirstPage(): NoticeListActivity {
        val store = StandIn.start().store
        // Notices 5 to 24 get createTime values falling as i grows, so they sort after the seed in
        // order of i.
        for (i in 5..24) store.insert("notices", "noticeId", mutableMapOf<String, Any?>(
            "title" to "通知$i", "content" to "<p>$i</p>", "files" to "", "createTime" to 1733000000000L - i,
            "creatorName" to "教务处", "extra" to ""))
        val activity = Robolectric.buildActivity(NoticeListActivity::class.java).setup().get()
        // Twenty items means the first page is in.
        idleUntil { activity.findViewById<RecyclerView>(R.id.recycler_view).adapter?.itemCount == 20 }
        return activity
    }

    @Test
    fun listPagesToTheEndAndATapOpensTheNoticeTargetAndMarksItRead() {
        val activity = noticesFirstPage()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        val refresh = activity.findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout)

        activity.onLoadMore(refresh)                       // what pulling up at the end of the list calls
        idleUntil { list.adapter?.itemCount == 24 + 1 }   // 24 notices and the footer
        // The footer at position 24, after all 24 notices, shows the no-more text.
        assertEquals(activity.getString(R.string.no_more_for_now), row(list, 24).findViewById<TextView>(R.id.tv_foot).text.toString())

        // newest first: notice 3 (news about a course), then 2 (news), then 1 (already read)
        assertEquals(View.VISIBLE, unreadMark(list, 1))
        // A read notice's mark is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, unreadMark(list, 2))
        row(list, 1).performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(CmsDetailsActivity::class.java.name, opened.component?.className)
        // A notice with a link opens CmsDetailsActivity with the linked cmsId instead of the
        // notice details.
        assertEquals(2, opened.getIntExtra("cmsId", 0))
        // The mark is hidden right after the tap, without waiting for the server.
        assertEquals(View.INVISIBLE, unreadMark(list, 1))
    }

    @Test
    fun aFailedLoadMoreAsksForTheSamePageAgain() {
        val activity = noticesFirstPage()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        val refresh = activity.findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout)
        refusedOnce { activity.onLoadMore(refresh) }   // page 2 fails
        // The failed page adds nothing, so the count stays at the first page's 20.
        assertEquals(20, list.adapter?.itemCount)
        activity.onLoadMore(refresh)
        idleUntil("page 2 again") { list.adapter?.itemCount == 24 + 1 }
    }

    @Test
    fun aNoticeWithoutALinkOpensItsDetailsWhichDownloadTheAttachment() {
        val notices = Robolectric.buildActivity(NoticeListActivity::class.java).setup().get()
        val list = notices.findViewById<RecyclerView>(R.id.recycler_view)
        // With only the seed there are 4 notices and the footer.
        idleUntil { list.adapter?.itemCount == 4 + 1 }
        row(list, 2).performClick()                        // notice 1
        val intent = shadowOf(notices).nextStartedActivity
        // A notice without a link starts NoticeDetailsActivity with its noticeId.
        assertEquals(1L, intent.getLongExtra("noticeId", 0))
        // The details screen is built from the very Intent the list started.
        val activity = Robolectric.buildActivity(NoticeDetailsActivity::class.java, intent).setup().get()
        val title = activity.findViewById<TextView>(R.id.titleText)
        idleUntil { title.text.isNotEmpty() }
        assertEquals("期末考试安排", title.text.toString())
        assertEquals("2024-12-01", activity.findViewById<TextView>(R.id.timeText).text.toString())

        val files = activity.findViewById<TextView>(R.id.filesBtn)
        assertEquals(View.VISIBLE, files.visibility)
        files.performClick()
        // The download reports completion in a toast, which must end with the attachment's file
        // name.
        idleUntil { ShadowToast.getTextOfLatestToast()?.startsWith("下载完成") == true }
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("exam-plan.pdf"))
    }
}
