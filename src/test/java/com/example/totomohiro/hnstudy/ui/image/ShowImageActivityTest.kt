/*
 * Checks ShowImageActivity, a pager over a list of image URLs with a one-based counter. The first
 * test opens it on the second of three URLs, moves to the third page, then presses download and
 * expects exactly one PNG file in the xczf folder of external storage. The second test downloads a
 * URL the server does not have and waits for the failure toast.
 */
package com.example.totomohiro.hnstudy.ui.image

import com.example.totomohiro.hnstudy.startFresh
import com.example.totomohiro.hnstudy.idleUntil
import com.example.totomohiro.hnstudy.intentOf
import android.content.Intent
import android.os.Environment
import android.view.View
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.example.totomohiro.hnstudy.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ShowImageActivityTest {

    @Test
    fun opensAtTheTappedImageSwipesAndSavesTheShownOne() {
        startFresh()
        val urls = arrayListOf("https://cdn.demo-school.example/course/1.png", "https://cdn.demo-school.example/course/2.png",
            "https://cdn.demo-school.example/course/3.png")
        // url picks the starting image and urlList the whole set; urls[1] is the second entry, so
        // the pager opens at index 1 and the counter reads 2/3.
        val activity = Robolectric.buildActivity(ShowImageActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), ShowImageActivity::class.java)
                .putExtra("url", urls[1]).putStringArrayListExtra("urlList", urls)).setup().visible().get()
        val pager = activity.findViewById<ViewPager2>(R.id.viewpager)
        val counter = activity.findViewById<TextView>(R.id.tv_num)
        idleUntil("the start page") { counter.text.toString() == "2/3" }
        assertEquals(1, pager.currentItem)

        // Setting currentItem moves the pager as a swipe would, and the counter must follow to
        // 3/3.
        pager.currentItem = 2
        idleUntil("the swipe") { counter.text.toString() == "3/3" }

        val dir = File(Environment.getExternalStorageDirectory(), "xczf")
        activity.findViewById<View>(R.id.downloadImage).performClick()
        idleUntil("the saved image") { ShadowToast.getTextOfLatestToast() == "图片已保存到本地" }
        // single() fails on an empty folder or on more than one file, so only the shown image may
        // have been saved, not all three.
        val saved = dir.listFiles()!!.single()
        assertTrue(saved.name.endsWith(".png"))
        // the stand-in serves course/3.png as a PNG
        assertEquals(0x89.toByte(), saved.readBytes()[0])
    }

    @Test
    fun aFailedDownloadIsToldAndNotTakenForASave() {
        startFresh()
        // Only urlList is passed, with no url extra.
        val activity = Robolectric.buildActivity(ShowImageActivity::class.java, intentOf(ShowImageActivity::class.java,
            "urlList" to arrayListOf("https://cdn.demo-school.example/course/missing.png"))).setup().visible().get()
        activity.findViewById<View>(R.id.downloadImage).performClick()
        // The wait ends only on the failure toast, so a success toast here would make the test
        // time out.
        idleUntil("the failure") { ShadowToast.getTextOfLatestToast() == "保存失败" }
    }
}
