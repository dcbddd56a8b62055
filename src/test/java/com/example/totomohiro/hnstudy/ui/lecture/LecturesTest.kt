/*
 * Follows one path through the lecture screens. The list loads the seeded lectures, and a tap on
 * the first row starts LectureDetailsActivity with lectureId 1. That captured intent then builds
 * the details screen, whose video player, title and WebView description must all come from lecture
 * 1.
 */
package com.example.totomohiro.hnstudy.ui.lecture

import com.example.totomohiro.hnstudy.startFresh
import com.example.totomohiro.hnstudy.idleUntil
import android.content.Intent
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.jzvd.VideoJzvdStd
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.ui.lecture.details.LectureDetailsActivity
import com.example.totomohiro.hnstudy.ui.lecture.list.LectureListActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LecturesTest {

    @Test
    fun listOpensALectureWithItsVideoAndDescription() {
        startFresh()
        val list = Robolectric.buildActivity(LectureListActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), LectureListActivity::class.java)).setup().visible().get()
        val rows = list.findViewById<RecyclerView>(R.id.recycler_view)
        // 3 items are the two seeded lectures plus the footer.
        idleUntil("the lectures") { rows.adapter!!.itemCount == 3 }
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val opened = shadowOf(list).nextStartedActivity
        // The id is read as an Int; a Long extra would read as the default 0 and fail.
        assertEquals(1, opened.getIntExtra("lectureId", 0))

        // Reusing the captured intent gives the details screen exactly the extras the list sent.
        val details = Robolectric.buildActivity(LectureDetailsActivity::class.java, opened).setup().visible().get()
        val player = details.findViewById<VideoJzvdStd>(R.id.video_player)
        // originalUrl stays null until the lecture has loaded, so it marks the end of the load.
        idleUntil("the lecture") { player.originalUrl != null }
        assertEquals("https://cdn.studyhall.example/video/l1.mp4", player.originalUrl)
        assertEquals("人工智能与未来职业", details.findViewById<TextView>(R.id.tv_title).text.toString())
        idleUntil("the description") {
            // The description is loaded with loadDataWithBaseURL, so the test checks the loaded
            // data rather than a URL.
            shadowOf(details.findViewById<WebView>(R.id.web_view)).lastLoadDataWithBaseURL?.data?.contains("名师讲座") == true
        }
    }
}
