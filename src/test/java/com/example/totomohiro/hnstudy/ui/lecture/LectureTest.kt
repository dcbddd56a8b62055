/*
 * Tests the comment list of lecture 1 and the paging of the lecture list. LectureCommentFragment
 * is hosted in a bare AppCompatActivity, and comments are inserted straight into the StandIn
 * store's lectureComments table as if other sessions posted them. The tests then refresh, like,
 * open replies, and delete a reply or a comment, and check the rows the list shows. refusedOnce
 * makes the wrapped request fail, which shows that a refused delete leaves the rows in place. The
 * last test fills the lectures table to 22 rows so the list must page to its end.
 */
package com.example.totomohiro.hnstudy.ui.lecture

import com.example.totomohiro.hnstudy.refusedOnce
import com.example.totomohiro.hnstudy.startFresh
import com.example.totomohiro.hnstudy.pagesToTheEnd
import com.example.totomohiro.hnstudy.clickInLatestDialog
import com.example.totomohiro.hnstudy.idleUntil
import com.example.totomohiro.hnstudy.logIn
import com.example.totomohiro.hnstudy.row
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.ui.lecture.details.comment.LectureCommentFragment
import com.example.totomohiro.hnstudy.ui.lecture.list.LectureListActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandIn

@RunWith(RobolectricTestRunner::class)
class LectureTest {

    /** Lecture 1's comments fragment on a screen of its own (seed: 讲得很好 by 10002, with zhangsan's reply 同意). */
    private fun comments(): Pair<LectureCommentFragment, RecyclerView> {
        // The fragment gets its lecture from setBundle rather than from the host's intent, so any
        // AppCompatActivity can host it.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().visible().get()
        // The generated id gives the fragment transaction a container to target.
        val frame = FrameLayout(host).apply { id = View.generateViewId() }
        host.setContentView(frame)
        val fragment = LectureCommentFragment().apply { setBundle(bundleOf("lectureId" to 1)) }
        // commitNow attaches the fragment before it returns, so requireView() on the next line
        // already has a view.
        host.supportFragmentManager.beginTransaction().add(frame.id, fragment).commitNow()
        return fragment to fragment.requireView().findViewById(R.id.recycler_view)
    }

    /** A comment of lecture 1 as another session posts it (older than the seed's unless a time is given). */
    private fun comment(userId: String, content: String, parentId: Long = 0, createTime: Long = 1) =
        StandIn.start().store.insert("lectureComments", "commentId", mutableMapOf<String, Any?>("lectureId" to 1L,
            "userId" to userId, "content" to content, "parentId" to parentId, "replyUserId" to null, "createTime" to createTime))

    private fun text(list: RecyclerView, position: Int, id: Int) = row(list, position).findViewById<TextView>(id).text.toString()

    @Test
    fun aRefreshShowsTheCommentsAsTheyNowAre() {
        logIn()
        comment("10002", "第二条")
        val (fragment, list) = comments()
        // The seeded comment plus the new one make 2 rows; the seed's reply is not counted as a
        // row of its own.
        idleUntil { list.adapter!!.itemCount == 2 }
        assertEquals("第二条", text(list, 1, R.id.tv_content))
        // A createTime of now makes this comment newer than both others, so after the refresh it
        // must come first, ahead of the seed and the time-1 comment.
        comment("10002", "最新", createTime = System.currentTimeMillis())
        // onRefresh is called directly with the fragment's own refresh layout instead of dragging
        // it.
        fragment.onRefresh(fragment.requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout))
        idleUntil { list.adapter!!.itemCount == 3 }
        assertEquals(listOf("最新", "讲得很好", "第二条"), (0..2).map { text(list, it, R.id.tv_content) })
    }

    @Test
    fun deletingOwnReplyRedrawsItsCommentAndKeepsTheOthers() {
        logIn()
        comment("10002", "第二条")
        val (_, list) = comments()
        idleUntil { list.adapter!!.itemCount == 2 }
        row(list, 1).findViewById<View>(R.id.iv_zan).performClick()     // a like for the second comment
        // The like on row 1 is there so the later redraw of row 0 can be seen to leave the other
        // rows as they are.
        idleUntil { text(list, 1, R.id.tv_zan_num) == "1" }
        // Opens the seeded comment's replies in a popup; its only reply is the logged-in user's,
        // so it carries a delete button.
        row(list, 0).findViewById<View>(R.id.ll_expand_reply).performClick()
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        row(popup.findViewById(R.id.recycler_view_reply_comment), 0).findViewById<View>(R.id.tv_delete).performClick()
        clickInLatestDialog(com.yz.base.R.id.tv_sure)
        idleUntil("the reload") { popup.findViewById<TextView>(R.id.tv_reply_comment_title).text.toString() == "0条回复" }
        // With no replies left, row 0 hides its expand control, and both comments keep their order
        // and text.
        assertEquals(View.GONE, row(list, 0).findViewById<View>(R.id.ll_expand_reply).visibility)
        assertEquals(listOf("讲得很好", "第二条"), (0..1).map { text(list, it, R.id.tv_content) })
    }

    @Test
    fun aRefusedDeleteThenARefreshKeepsEveryRow() {
        logIn()
        comment("10001", "我的评论")
        val (fragment, list) = comments()
        idleUntil { list.adapter!!.itemCount == 2 }
        // Both the tap and the confirm sit inside refusedOnce, so the request they lead to is the
        // one that is refused.
        refusedOnce {   // the delete is refused
            row(list, 1).findViewById<View>(R.id.tv_delete).performClick()
            clickInLatestDialog(com.yz.base.R.id.tv_sure)
        }
        // A reply from another user arrives after the failed delete; the refresh must show two
        // replies on the seed and still list the comment whose delete was refused.
        comment("10002", "我也同意", parentId = 1)
        fragment.onRefresh(fragment.requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout))
        idleUntil("the refreshed replies") { text(list, 0, R.id.tv_expand_reply) == "展开2条回复" }
        assertEquals(listOf("讲得很好", "我的评论"), (0..1).map { text(list, it, R.id.tv_content) })
    }

    @Test
    fun pagingEndsWithTheNoMoreFooterOnceAllLecturesAreIn() {
        startFresh()
        // 22 lectures: a page of 20, then 2
        synchronized(StandIn.start().store) {
            // Lectures 3 to 22 added to the two seeded ones make 22 in all: a full page of 20 and
            // a last page of 2.
            for (i in 3..22) StandIn.start().store.table("lectures").add(linkedMapOf("lectureId" to i.toLong(),
                "lectureName" to "讲座$i", "lectureCoverUrl" to "", "lectureUrl" to "", "lectureDesc" to ""))
        }
        val activity = Robolectric.buildActivity(LectureListActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), LectureListActivity::class.java)).setup().visible().get()
        pagesToTheEnd(activity)
    }
}
