package com.example.totomohiro.hnstudy.ui.lecture

import com.example.totomohiro.hnstudy.startFresh
import com.example.totomohiro.hnstudy.pagesToTheEnd
import android.content.Intent
import com.example.totomohiro.hnstudy.ui.lecture.list.LectureListActivity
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
        pagesToTheEnd(activity)
    }
}
