/*
 * Robolectric tests for ElectronicContractActivity, AutographActivity started with type 3, and
 * CertificateActivity. An unsigned contract (isSign 0) shows a sign action in the top bar, which
 * starts the board and finishes the contract screen. A saved signature marks the student record
 * signed and reopens the contract screen with isSign 1 and a contractPdf path that must exist in
 * the store. The board refuses empty signatures, both a tap without movement and a stroke wiped
 * with 重写. setUp logs in and grants external-storage write before every test.
 */
package com.example.totomohiro.hnstudy.ui.my.contract

import com.example.totomohiro.hnstudy.logIn
import com.example.totomohiro.hnstudy.idleUntil
import com.example.totomohiro.hnstudy.idleFor
import com.example.totomohiro.hnstudy.intentOf
import com.example.totomohiro.hnstudy.rows
import com.example.totomohiro.hnstudy.lastToast
import android.Manifest
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.ui.my.apply.autograph.AutographActivity
import com.example.totomohiro.hnstudy.ui.my.certificate.detail.CertificateActivity
import com.yuyh.library.imgsel.utils.FileUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandIn
import java.io.File

/** The electronic contract (sign entry, signing on the board) and the certificate page (save as image). */
@RunWith(RobolectricTestRunner::class)
class ContractAndSignatureTest {

    @Before
    fun setUp() {
        logIn()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    @Test
    fun unsignedContractOffersSigningWhichOpensTheContractBoard() {
        // intentOf builds the launch intent with these extras; isSign 0 marks the contract
        // unsigned.
        val activity = Robolectric.buildActivity(ElectronicContractActivity::class.java,
            intentOf(ElectronicContractActivity::class.java, "contractPdf" to "contract/10001.pdf", "isSign" to 0)).setup().get()
        // The sign action is the base library's top bar right view.
        val sign = activity.findViewById<View>(com.yz.base.R.id.tv_top_bar_right)
        assertEquals(View.VISIBLE, sign.visibility)
        assertEquals(activity.getString(R.string.signature), (sign as android.widget.TextView).text.toString())

        sign.performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(AutographActivity::class.java.name, next.component!!.className)
        // The board is started with type 3, the mode the next test builds it with.
        assertEquals(3, next.getIntExtra("type", 0))
        // The contract screen finishes as it hands over to the board.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun signatureOnTheContractBoardSignsTheContractAndShowsItSigned() {
        val activity = Robolectric.buildActivity(AutographActivity::class.java,
            intentOf(AutographActivity::class.java, "type" to 3)).setup().visible().get()
        // 返回, 重写 and 保存 share the row, so each can be tapped
        for (id in listOf(R.id.returnBtn, R.id.btn_resume, R.id.btn_save)) assertTrue(activity.findViewById<View>(id).width > 0)
        activity.findViewById<View>(R.id.btn_save).performClick()
        // Saving before any stroke is refused with a toast.
        assertEquals("不能提交空的签名", lastToast())

        val board = activity.findViewById<View>(R.id.iv)
        val t = SystemClock.uptimeMillis()
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 40f, MotionEvent.ACTION_UP to 40f)) {
            board.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 20f, 0))
        }
        activity.findViewById<View>(R.id.btn_save).performClick()
        idleUntil { activity.isFinishing }
        val shown = shadowOf(activity).nextStartedActivity
        assertEquals(ElectronicContractActivity::class.java.name, shown.component!!.className)
        // The reopened contract screen gets isSign 1 and the same contractPdf path that was stored
        // on the record.
        assertEquals(1, shown.getIntExtra("isSign", 0))
        val student = rows("students").first { it["studentId"].toString() == "1" }
        assertEquals("1", student["isSign"].toString())
        assertEquals(shown.getStringExtra("contractPdf"), student["contractPdf"])
        // The contract file must exist in the store under the stored path.
        assertTrue(StandIn.start().store.file(student["contractPdf"].toString()) != null)
    }

    @Test
    fun contractBoardRefusesATappedOrAClearedBoard() {
        val activity = Robolectric.buildActivity(AutographActivity::class.java,
            intentOf(AutographActivity::class.java, "type" to 3)).setup().visible().get()
        val board = activity.findViewById<View>(R.id.iv)
        val t = SystemClock.uptimeMillis()
        // The first pass (moves false) sends only DOWN and UP, a tap with no movement. The second
        // pass draws a full stroke and then wipes it. Both saves must be refused.
        for (moves in listOf(false, true)) {
            for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 40f, MotionEvent.ACTION_UP to 40f)) {
                if (moves || action != MotionEvent.ACTION_MOVE) board.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 20f, 0))
            }
            // a stroke drawn is wiped with 重写
            if (moves) activity.findViewById<View>(R.id.btn_resume).performClick()
            activity.findViewById<View>(R.id.btn_save).performClick()
            assertEquals("不能提交空的签名", lastToast())
        }
        // Gives any pending work a second, so a save that slipped through would show in the finish
        // state or the record.
        idleFor(1000)
        assertTrue(!activity.isFinishing)
        // isSign stays "0" on the record.
        assertEquals("0", rows("students").first { it["studentId"].toString() == "1" }["isSign"].toString())
    }

    @Test
    fun certificateShowsTheCourseAndIsSavedAsAnImage() {
        val activity = Robolectric.buildActivity(CertificateActivity::class.java,
            intentOf(CertificateActivity::class.java, "courseName" to "Java程序设计", "lastTime" to 1718035200000L)).setup().get()
        assertTrue(activity.findViewById<android.widget.TextView>(R.id.courseNameText).text.contains("Java程序设计"))
        // Counts the files in the image library's root path before saving; the test passes once
        // one more appears.
        val dir = File(FileUtils.createRootPath())
        val before = dir.listFiles()?.size ?: 0
        activity.findViewById<View>(R.id.bt_save).performClick()
        idleUntil { (dir.listFiles()?.size ?: 0) > before }
        // The success toast follows the file being written.
        assertEquals("保存成功", lastToast())
    }
}
