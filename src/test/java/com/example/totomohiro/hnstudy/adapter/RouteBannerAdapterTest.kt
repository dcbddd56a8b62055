/*
 * Checks RouteBannerAdapter by binding one holder first to a started course and then to one not
 * yet open. On the second bind the second completion line must switch from hidden to visible and
 * show the description. Reusing the holder catches visibility left over from the previous bind.
 */
package com.example.totomohiro.hnstudy.adapter

import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.example.totomohiro.hnstudy.adapter.study.RouteBannerAdapter
import com.yz.net.bean.course.Course
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RouteBannerAdapterTest {

    @Test
    fun aCourseNotYetOpenShowsItsDescriptionInAHolderReusedFromAnotherCourse() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val started = Course(courseName = "Java程序设计", begin_enable = 1)   // no homework: that line is hidden
        val later = Course(courseName = "移动应用开发", begin_enable = 0, courseDesc = "Android入门")
        val adapter = RouteBannerAdapter(activity, listOf(started, later))
        // Only one holder is created, and both courses are bound to it.
        val holder = adapter.onCreateHolder(FrameLayout(activity), 0)
        adapter.onBindView(holder, started, 0, 2)
        assertEquals(View.GONE, holder.completeLayout2.visibility)

        adapter.onBindView(holder, later, 1, 2)
        assertEquals(View.VISIBLE, holder.completeLayout2.visibility)
        // The description appears after a fixed label and a newline.
        assertEquals("课程简介：\nAndroid入门", holder.courseDescText.text.toString())
    }
}
