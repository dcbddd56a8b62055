package com.example.totomohiro.hnstudy.ui.register

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.SeekBar
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.idleUntil
import com.example.totomohiro.hnstudy.startFresh
import com.example.totomohiro.hnstudy.ui.main.MainActivity
import com.yz.base.util.SpUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.StandIn

@RunWith(RobolectricTestRunner::class)
class RegisterActivityTest {
    @Before
    fun setUp() = startFresh()

    private fun open(type: Int): RegisterActivity = Robolectric.buildActivity(RegisterActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), RegisterActivity::class.java).putExtra("type", type)).setup().get()

    private fun RegisterActivity.type(id: Int, text: String?) = findViewById<EditText>(id).setText(text)
    private fun RegisterActivity.click(id: Int) = findViewById<View>(id).performClick()
    private fun RegisterActivity.agree() {
        findViewById<CheckBox>(R.id.cb_protocol).isChecked = true
    }

    /** Drags the puzzle piece over the hole (the dark square of the background). */
    private fun solvePuzzle() {
        val dialog = ShadowDialog.getLatestDialog()
        val slider = dialog.findViewById<SeekBar>(R.id.sb_puzzle_slider)
        val background = dialog.findViewById<ImageView>(R.id.iv_puzzle_background)
        val jigsaw = dialog.findViewById<ImageView>(R.id.iv_puzzle_jigsaw)
        idleUntil { slider.isEnabled && background.width > 0 }
        val bitmap = (background.drawable as BitmapDrawable).bitmap
        val holeX = (0 until bitmap.width).first { x -> (0 until bitmap.height).any { y -> bitmap.getPixel(x, y) == 0xff303030.toInt() } }
        val progress = (holeX * background.width.toFloat() / bitmap.width / (background.width - jigsaw.width) * 1000).toInt()
        val x = slider.paddingLeft + (slider.width - slider.paddingLeft - slider.paddingRight) * progress / 1000f
        val t = SystemClock.uptimeMillis()
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, slider.height / 2f, 0))
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, slider.height / 2f, 0))
    }

    @Test
    fun registerWithPuzzleAndSmsCodeLogsTheNewUserInAndGoesHome() {
        val activity = open(1)
        activity.type(R.id.et_register_phone, "13900000009")
        activity.agree()
        activity.click(R.id.tv_get_verification_code)
        solvePuzzle()
        idleUntil { StandIn.start().store.lastSms("13900000009") != null }

        activity.type(R.id.et_register_verification_code, StandIn.start().store.lastSms("13900000009"))
        activity.type(R.id.et_register_password, "secret9")
        activity.click(R.id.bt_register)

        idleUntil { activity.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertFalse(SpUtil.getToken().isNullOrEmpty())
        assertEquals("13900000009", SpUtil.getUser().getString("mobile", null))
    }

    @Test
    fun passwordResetSendsTheNewPassword() {
        val activity = open(2)
        activity.type(R.id.et_register_phone, "13800000001")
        activity.agree()
        activity.click(R.id.tv_get_verification_code)
        idleUntil { StandIn.start().store.lastSms("13800000001") != null }

        activity.type(R.id.et_register_verification_code, StandIn.start().store.lastSms("13800000001"))
        activity.type(R.id.et_register_password, "newpass1")
        activity.click(R.id.bt_register)

        idleUntil { activity.isFinishing }
        assertEquals("newpass1", StandIn.start().store.find("accounts", "mobile", "13800000001")["password"])
    }

    @Test
    fun submitNeedsTheAgreementAndAWrongCodeIsReported() {
        val activity = open(2)
        activity.type(R.id.et_register_phone, "13800000001")
        activity.click(R.id.bt_register)
        assertEquals(activity.getString(R.string.please_read_and_agree_to_the_service_agreement_and_privacy_policy),
            ShadowToast.getTextOfLatestToast())

        activity.agree()
        activity.type(R.id.et_register_verification_code, "000000")
        activity.type(R.id.et_register_password, "newpass1")
        activity.click(R.id.bt_register)
        idleUntil { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        assertFalse(activity.isFinishing)
    }
}
