/*
 * Robolectric test for InputImageInfoActivity. It picks a local file as the ID card front, waits
 * for the upload, saves, and checks the stored record. The image travels from the picker result,
 * given as a "result" string list of file paths, through the upload to the idCardFront field of
 * the record with studentId 1. The stored file must then have the same 64-byte size as the picked
 * one.
 */
package com.example.totomohiro.hnstudy.ui.my.apply

import com.example.totomohiro.hnstudy.logIn
import com.example.totomohiro.hnstudy.idleUntil
import com.example.totomohiro.hnstudy.idleFor
import com.example.totomohiro.hnstudy.rows
import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.example.totomohiro.hnstudy.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.StandIn
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ImageInfoTest {

    @Before
    fun setUp() = logIn()

    @Test
    fun pickedIdCardImageIsUploadedAndSavedOnTheRecord() {
        val activity = Robolectric.buildActivity(InputImageInfoActivity::class.java).setup().get()
        idleFor(500)

        // the front of the ID card: the album entry of the chooser opens the picker for a result
        activity.findViewById<View>(R.id.imgIdCardFront).performClick()
        val choices = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.recycler_view)
        // The chooser dialog is never drawn, so its RecyclerView is measured and laid out by hand.
        // Without this it has no child views, and getChildAt(1) returns null. The 1000 by 1000 box
        // gives its rows room.
        choices.measure(0, 0)
        choices.layout(0, 0, 1000, 1000)
        choices.getChildAt(1).performClick()
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertNotNull(picker)

        // 64 bytes valued 0 to 63 give a known size to compare after the round trip through the
        // store.
        val photo = File(RuntimeEnvironment.getApplication().cacheDir, "front.png").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra("result", arrayListOf(photo.path)))
        val reUpload = activity.findViewById<View>(R.id.tv_imgIdCardFront_re_upload)
        // The re-upload label becomes visible only after the upload finishes, so the save waits
        // for it.
        idleUntil { reUpload.visibility == View.VISIBLE }

        activity.findViewById<View>(R.id.bt_save).performClick()
        idleUntil { activity.isFinishing }
        // idCardFront holds the stored path, which is looked up again in the store to check its
        // size.
        val path = rows("students").first { it["studentId"].toString() == "1" }["idCardFront"].toString()
        assertEquals(64, StandIn.start().store.file(path)!!.size)
    }
}
