/*
 * Opens WebContentActivity with a title, a record id and a type, then checks two outcomes. When
 * the record exists, its description arrives as HTML through loadDataWithBaseURL and the title
 * appears in the top bar. When it is missing, the only result is the server's message shown as a
 * toast. The content is fetched asynchronously, so each check first idles until the load or the
 * toast has appeared.
 */
package com.example.totomohiro.hnstudy.ui.web

import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import android.widget.TextView
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.idleUntil
import com.example.totomohiro.hnstudy.startFresh
import com.example.totomohiro.hnstudy.ui.web.content.WebContentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WebContentTest {
    @Before
    fun fresh() = startFresh()

    private fun open(title: String, id: Int, type: Int) = Robolectric.buildActivity(WebContentActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), WebContentActivity::class.java)
            .putExtra("title", title).putExtra("id", id).putExtra("type", type)).setup().get()

    @Test
    fun eachTypeShowsItsRecordsDescription() {
        // 1 major, 2 class, 3 school, 4 business pictures
        val seeded = mapOf(1 to "软件技术专业简介", 2 to "2024级软件技术1班", 3 to "示范职业学院简介", 4 to "论文答辩流程说明")
        for ((type, text) in seeded) {
            // Type 4 is looked up by id 41 and the other types by id 1. Each seeded text must come
            // back wrapped in a p element.
            val activity = open("说明$type", if (type == 4) 41 else 1, type)
            val web = shadowOf(activity.findViewById<WebView>(R.id.web_view))
            // The load happens only after the fetch returns, so the test polls before reading
            // lastLoadDataWithBaseURL.
            idleUntil { web.lastLoadDataWithBaseURL != null }
            assertEquals(true, web.lastLoadDataWithBaseURL.data.contains("<p>$text</p>"))
            assertEquals("说明$type", activity.findViewById<TextView>(com.yz.base.R.id.tv_top_bar_title).text.toString())
        }
    }

    @Test
    fun aMissingRecordShowsTheServersMessage() {
        val activity = open("说明", 99, 4)
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("内容不存在", ShadowToast.getTextOfLatestToast())
        // After the toast the main looper is drained once more, so that a late load would be
        // caught; none must have happened.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(activity.findViewById<WebView>(R.id.web_view)).lastLoadDataWithBaseURL)
    }
}
