/*
 * Tests the attachment screen. A PDF is downloaded into the app's external Downloads folder and
 * shown in the PDF view; the progress bar reaches 100 and then hides. The download starts either
 * when the storage permission answer arrives or at once if storage is already granted. An archive
 * only shows its title and is never downloaded. logIn runs before each test.
 */
package com.example.totomohiro.hnstudy.ui.course

import com.example.totomohiro.hnstudy.logIn
import com.example.totomohiro.hnstudy.idleUntil
import android.Manifest
import android.content.Intent
import android.os.Environment
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.ui.course.details.appendix.details.CourseAppendixDetailsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CourseAppendixDetailsActivityTest {

    @Before
    fun setUp() {
        logIn()
    }

    private fun open(url: String) = Robolectric.buildActivity(CourseAppendixDetailsActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), CourseAppendixDetailsActivity::class.java)
            .putExtra("appendix_url", url).putExtra("appendix_title", "附件1")).setup().get()

    @Test
    fun pdfIsDownloadedAfterThePermissionAnswerAndHandedToTheViewer() {
        val activity = open("attach/java-syllabus.pdf")
        val bar = activity.findViewById<ProgressBar>(R.id.progress_bar)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.pdf_view).visibility)
        // the system's answer to the storage request starts the download
        activity.onRequestPermissionsResult(7771, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), intArrayOf(-1))
        // Progress reaching 100 marks the end of the download, after which the bar must be hidden.
        idleUntil("the download") { bar.progress == 100 }
        assertEquals(View.GONE, bar.visibility)
        // The file is named after the last segment of the url and is stored in the app's own
        // external Downloads folder.
        val file = File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "java-syllabus.pdf")
        // Every PDF starts with the header %PDF-, so this checks that real file content was
        // written.
        assertTrue(file.readBytes().decodeToString(endIndex = 5) == "%PDF-")
    }

    @Test
    fun withStorageAlreadyGrantedTheDownloadStartsAtOnce() {
        // With both storage permissions granted up front, no permission result is delivered, so
        // the download must start during setup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val bar = open("attach/java-syllabus.pdf").findViewById<ProgressBar>(R.id.progress_bar)
        idleUntil("the download") { bar.progress == 100 }
    }

    @Test
    fun archiveOnlyShowsItsNameAndIsNotDownloaded() {
        val activity = open("appendix/101-code.zip")
        // The permission result is delivered here too, yet an archive is not fetched.
        activity.onRequestPermissionsResult(7771, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), intArrayOf(-1))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ll_zip).visibility)
        assertEquals("附件1", activity.findViewById<TextView>(R.id.tv_file_name).text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.pdf_view).visibility)
        // No file with the archive's name may exist in Downloads.
        assertTrue(!File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "101-code.zip").exists())
    }
}
