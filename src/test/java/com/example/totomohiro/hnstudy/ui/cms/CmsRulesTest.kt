/*
 * Checks two rules of the news screens. The list pages twenty items at a time, adds its footer
 * only once everything has loaded, and then refuses further loading. The details screen for an
 * unknown id shows a toast and hides its title. startFresh resets the data before each test.
 */
package com.example.totomohiro.hnstudy.ui.cms

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.idleUntil
import com.example.totomohiro.hnstudy.startFresh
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
class CmsRulesTest {
    /**
     * A getter, so each use reads the application of the current test rather than one kept from an
     * earlier run.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun fresh() = startFresh()

    private fun list() = Robolectric.buildActivity(CmsListActivity::class.java, Intent(app, CmsListActivity::class.java))
        .setup().visible().get()

    private fun details(id: Int) = Robolectric.buildActivity(CmsDetailsActivity::class.java,
        Intent(app, CmsDetailsActivity::class.java).putExtra("cmsId", id)).setup().visible().get()

    @Test
    fun listPagesUntilAllAreLoaded() {
        // Twenty rows are added to the seeded ones. The first page fills all twenty slots, and the
        // second page brings the total to 22.
        synchronized(StandIn.start().store) {
            for (i in 1..20) StandIn.start().store.insert("cms", "cmsId",
                mutableMapOf<String, Any>("cmsTitle" to "旧资讯$i", "cmsType" to "3", "cmsCategory" to "2", "createTime" to i.toLong()))
        }
        val activity = list()
        val adapter = activity.findViewById<RecyclerView>(R.id.recycler_view).adapter as BaseQuickAdapter<*, *>
        idleUntil { adapter.data.size == 20 }
        // A full first page means more may follow, so there is no footer yet.
        assertFalse(adapter.hasFooterLayout())
        val refresh = activity.findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout)
        // autoLoadMore returns whether a load was started. It is true while pages remain and false
        // once the footer marks the end.
        assertTrue(refresh.autoLoadMore())
        idleUntil { adapter.data.size == 22 }
        assertTrue(adapter.hasFooterLayout())
        assertFalse(refresh.autoLoadMore())
    }

    @Test
    fun aMissingItemToastsAndHidesTheHeader() {
        // Id 99 is not among the seeded items, so the details request finds nothing.
        val activity = details(99)
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("资讯不存在", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tv_title).visibility)
    }
}
