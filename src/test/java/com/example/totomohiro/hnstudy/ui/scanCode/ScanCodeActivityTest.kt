@file:Suppress("DEPRECATION")

package com.example.totomohiro.hnstudy.ui.scanCode

import android.hardware.Camera
import cn.bingoogolapple.qrcode.core.QRCodeView
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.idleUntil
import com.example.totomohiro.hnstudy.startFresh
import com.example.totomohiro.hnstudy.ui.my.apply.autograph.AutographActivity
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.yz.base.util.SpUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ScanCodeActivityTest {
    @Before
    fun setUp() {
        startFresh()
        SpUtil.getEditor("phone").putString("phone", "13800000001").commit()
        SpUtil.getUser().edit().putString("token", "t").putLong("studentId", 1).commit()
    }

    /** Shows the camera a QR code holding `text` (one preview frame, luminance plane first). */
    private fun showCode(activity: ScanCodeActivity, text: String) {
        val view = activity.findViewById<QRCodeView>(R.id.zxingview)
        val camera = QRCodeView::class.java.getDeclaredField("camera").apply { isAccessible = true }.get(view) as Camera
        val size = camera.parameters.previewSize
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height)
        val frame = ByteArray(size.width * size.height * 3 / 2) { 0x80.toByte() }
        for (y in 0 until size.height) for (x in 0 until size.width) {
            frame[y * size.width + x] = if (matrix[x, y]) 0 else 0xff.toByte()
        }
        view.onPreviewFrame(frame, camera)
    }

    @Test
    fun codeOfTheLoggedInStudentOpensTheSignatureBoard() {
        val activity = Robolectric.buildActivity(ScanCodeActivity::class.java).setup().get()
        showCode(activity, """{"mobile":"13800000001","type":0}""")
        idleUntil { activity.isFinishing }
        val board = shadowOf(activity).nextStartedActivity
        assertEquals(AutographActivity::class.java.name, board.component?.className)
        assertEquals(1, board.getIntExtra("type", 0))
        assertEquals("1", board.getStringExtra("studentId"))
    }

    @Test
    fun codeOfAnotherUserIsRefused() {
        val activity = Robolectric.buildActivity(ScanCodeActivity::class.java).setup().get()
        showCode(activity, """{"mobile":"13800000002","type":1}""")
        idleUntil { ShadowToast.getTextOfLatestToast() == "APP当前登陆用户和web端不是同一用户" }
        assertFalse(activity.isFinishing)
    }
}
