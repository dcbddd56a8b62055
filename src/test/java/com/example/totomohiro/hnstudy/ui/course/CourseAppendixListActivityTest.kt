/*
 * Checks that the attachment list turns the comma-separated "attach" extra into one row per path,
 * and that each row opens the screen for its file type. A PDF goes to the attachment details with
 * its relative path and a title. A slide deck goes to the web view through an online document
 * viewer. An image goes to the image viewer with its absolute URL. startFresh runs first.
 */
package com.example.totomohiro.hnstudy.ui.course

import com.example.totomohiro.hnstudy.startFresh
import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.ui.course.details.appendix.details.CourseAppendixDetailsActivity
import com.example.totomohiro.hnstudy.ui.course.details.appendix.list.CourseAppendixListActivity
import com.example.totomohiro.hnstudy.ui.image.ShowImageActivity
import com.example.totomohiro.hnstudy.ui.web.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CourseAppendixListActivityTest {

    @Test
    fun eachAttachmentOpensByItsType() {
        startFresh()
        val activity = Robolectric.buildActivity(CourseAppendixListActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), CourseAppendixListActivity::class.java)
                .putExtra("attach", "attach/java-syllabus.pdf,attach/java-slides.pptx,course/1.png,")).setup().visible().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        // The rows come straight from the extra, with no request, so the count is right as soon as
        // setup ends.
        assertEquals(3, list.adapter!!.itemCount)

        // Returns the intent that the click started. nextStartedActivity removes it from the
        // shadow's queue, so each tap is read exactly once.
        fun tap(position: Int): Intent {
            // taps closer together than the repeat guard's 1.5 s are dropped, as a user's would be
            Thread.sleep(1600)
            list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
            return shadowOf(activity).nextStartedActivity
        }

        tap(0).let {
            assertEquals(CourseAppendixDetailsActivity::class.java.name, it.component!!.className)
            // The PDF path is passed on as given, still relative; the details screen builds the
            // full address itself.
            assertEquals("attach/java-syllabus.pdf", it.getStringExtra("appendix_url"))
            assertEquals("附件1", it.getStringExtra("appendix_title"))
        }
        tap(1).let {
            assertEquals(WebViewActivity::class.java.name, it.component!!.className)
            // The viewer URL wraps the absolute file URL, made by putting the file host before the
            // relative path.
            assertEquals("http://view.officeapps.live.com/op/view.aspx?src=https://cdn.demo-school.example/attach/java-slides.pptx",
                it.getStringExtra("url"))
        }
        tap(2).let {
            assertEquals(ShowImageActivity::class.java.name, it.component!!.className)
            // The image list holds only the tapped image, made absolute in the same way.
            assertEquals(arrayListOf("https://cdn.demo-school.example/course/1.png"), it.getStringArrayListExtra("urlList"))
        }
    }
}
