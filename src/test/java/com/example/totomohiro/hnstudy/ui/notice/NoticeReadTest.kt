/*
 * Opens NoticeDetailsActivity for notice 2 as the default account. It waits until the store's
 * noticeReads table holds a row for that notice and user, then checks the title and that the
 * attachment button stays hidden.
 */
package com.example.totomohiro.hnstudy.ui.notice

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.idleUntil
import com.example.totomohiro.hnstudy.logIn
import com.example.totomohiro.hnstudy.ui.notice.details.NoticeDetailsActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.StandIn

@RunWith(RobolectricTestRunner::class)
class NoticeReadTest {
    @Test
    fun openingAnUnreadNoticeMarksItReadForTheAccount() {
        logIn() // zhangsan (10001), who has read notice 1 only
        val activity = Robolectric.buildActivity(NoticeDetailsActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), NoticeDetailsActivity::class.java).putExtra("noticeId", 2L)).setup().get()
        // The read row is written asynchronously, so it is polled for in the store.
        idleUntil { StandIn.start().store.find("noticeReads", "noticeId", 2, "userId", "10001") != null }
        assertEquals("新闻：学院举办技能大赛", activity.findViewById<TextView>(R.id.titleText).text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.filesBtn).visibility) // no files, no download
    }
}
