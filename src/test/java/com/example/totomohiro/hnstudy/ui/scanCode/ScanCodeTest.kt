/*
 * Checks the scan screen by feeding synthetic camera frames into its scanner view. showCamera
 * reaches the view's private camera field by reflection and renders a QR code at the preview size
 * into the luma plane of an NV21 buffer. It then hands that buffer to the shadow camera's preview
 * callback. open() logs in and stores studentId 1 before building the activity as visible, so the
 * scanner has a camera and preview size. Tests then wait either for the screen to finish and start
 * the signing screen, or for a toast refusing a code of another mobile number.
 */
package com.example.totomohiro.hnstudy.ui.scanCode

import android.content.Intent
import android.hardware.Camera
import cn.bingoogolapple.qrcode.core.QRCodeView
import cn.bingoogolapple.qrcode.zxing.ZXingView
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.idleUntil
import com.example.totomohiro.hnstudy.logIn
import com.example.totomohiro.hnstudy.ui.my.apply.autograph.AutographActivity
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.yz.base.util.SpUtil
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

/** The web page shows a QR code of {mobile, type}; the screen's camera frames are decoded by the scanner view. */
@RunWith(RobolectricTestRunner::class)
class ScanCodeTest {
    private lateinit var activity: ScanCodeActivity
    /**
     * Kept as a field so the last test can drive the lifecycle through stop and back.
     */
    private lateinit var controller: org.robolectric.android.controller.ActivityController<ScanCodeActivity>

    @Before
    fun open() {
        logIn() // keeps phone 13800000001
        // Committed before the activity is built; the signing intent is expected to carry this id
        // as the string 1.
        SpUtil.getUser().edit().putLong("studentId", 1L).commit()
        controller = Robolectric.buildActivity(ScanCodeActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), ScanCodeActivity::class.java)).setup().visible()
        activity = controller.get()
    }

    /** Shows the camera a frame (NV21, luma from the QR code's modules) holding the text. */
    private fun showCamera(text: String) {
        // camera is a private field of QRCodeView, reached by reflection; the cast needs the view
        // to have opened a camera, which the visible setup provides.
        val field = QRCodeView::class.java.getDeclaredField("camera").apply { isAccessible = true }
        val camera = field.get(activity.findViewById<ZXingView>(R.id.zxingview)) as Camera
        val size = camera.parameters.previewSize
        // The code is drawn at the preview's own width and height, so bit (x, y) maps one to one
        // onto pixel (x, y).
        val code = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height)
        // NV21 holds width times height luma bytes plus half as many interleaved chroma bytes; a
        // 640×480 preview gives 307200 + 153600 = 460800. Every byte starts at 128, and only the
        // luma part is overwritten below.
        val frame = ByteArray(size.width * size.height * 3 / 2) { 128.toByte() }
        for (y in 0 until size.height) for (x in 0 until size.width) {
            // Dark modules become luma 0 and light ones 255, the largest contrast the decoder can
            // get.
            frame[y * size.width + x] = if (code[x, y]) 0 else 255.toByte()
        }
        shadowOf(camera).invokePreviewCallback(frame)
    }

    @Test
    fun theLoggedInStudentsCodeOpensSelfSigning() {
        showCamera("""{"mobile":"13800000001","type":0}""")
        idleUntil { activity.isFinishing }
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(AutographActivity::class.java.name, next.component!!.className)
        // The logged-in student's own code with type 0 leads to signing with type 1 and the stored
        // studentId as a string.
        assertEquals(1, next.getIntExtra("type", -1))
        assertEquals("1", next.getStringExtra("studentId"))
    }

    @Test
    fun anotherUsersCodeIsRefused() {
        showCamera("""{"mobile":"13800000002","type":1}""")
        // Waits for any toast at all, then checks that it is the mismatch message and that nothing
        // was started.
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("APP当前登陆用户和web端不是同一用户", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        assertTrue(shadowOf(activity).nextStartedActivity == null)
    }

    @Test
    fun aRefusedOrUnreadableCodeLeavesTheScannerOn() {
        // A payload that is not the expected JSON must neither finish the screen nor stop later
        // scans; the two waits then see a refused code and an accepted one.
        showCamera("https://www.example/")
        // frames that come while one is being decoded are skipped, so the camera keeps showing the code
        idleUntil { showCamera("""{"mobile":"13800000002","type":1}"""); ShadowToast.getTextOfLatestToast() != null }
        idleUntil { showCamera("""{"mobile":"13800000001","type":0}"""); activity.isFinishing }
    }

    @Test
    fun theScannerWorksAgainAfterTheScreenComesBack() {
        // Takes the screen through stop and back so the scanner has to work again; showCamera
        // reads the camera field afresh, so it feeds whichever camera the view now holds.
        controller.pause().stop().restart().start().resume()
        showCamera("""{"mobile":"13800000001","type":0}""")
        idleUntil { activity.isFinishing }
    }
}
