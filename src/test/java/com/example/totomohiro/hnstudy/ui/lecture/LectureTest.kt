package com.example.totomohiro.hnstudy.ui.lecture

import com.example.totomohiro.hnstudy.startFresh
import com.example.totomohiro.hnstudy.idleUntil
import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.ui.lecture.list.LectureListActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.StandIn

@RunWith(RobolectricTestRunner::class)
class LectureTest {

    // The comments fragment (list, write, reply, like, delete) has no caller in the app, so it has no test.

    @Test
    fun pagingEndsWithTheNoMoreFooterOnceAllLecturesAreIn() {
        startFresh()
        // 22 lectures: a page of 20, then 2
        synchronized(StandIn.start().store) {
            for (i in 3..22) StandIn.start().store.table("lectures").add(linkedMapOf("lectureId" to i.toLong(),
                "lectureName" to "讲座$i", "lectureCoverUrl" to "", "lectureUrl" to "", "lectureDesc" to ""))
        }
        val activity = Robolectric.buildActivity(LectureListActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), LectureListActivity::class.java)).setup().visible().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        val refresh = activity.findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout)
        idleUntil("the first page") { list.adapter!!.itemCount == 20 }

        assertTrue(refresh.autoLoadMore())
        idleUntil("the last page") { list.adapter!!.itemCount == 23 }
        val foot = (list.adapter as BaseQuickAdapter<*, *>).footerLayout!!.findViewById<TextView>(R.id.tv_foot)
        assertEquals(activity.getString(R.string.no_more_for_now), foot.text.toString())
        idleUntil("the load-more to settle") { refresh.state == RefreshState.None }
        assertFalse(refresh.autoLoadMore())
    }
}
