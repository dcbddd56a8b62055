package com.yz.captcha

import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.yz.base.ContextHolder
import com.yz.base.R
import com.yz.captcha.widget.BlockPuzzleDialog
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandIn
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BlockPuzzleDialogTest {

    private fun idleUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
        assertTrue(condition())
    }

    /** Drags the slider to [progress] (of 1000) and lets go. */
    private fun drag(slider: SeekBar, progress: Int) {
        val x = slider.paddingLeft + (slider.width - slider.paddingLeft - slider.paddingRight) * progress / 1000f
        val t = SystemClock.uptimeMillis()
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, slider.height / 2f, 0))
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, slider.height / 2f, 0))
    }

    @Test
    fun missedPuzzleReloadsAndSolvedOneGivesACodeTheRegisterSmsAccepts() {
        StandIn.reset()
        ContextHolder.setApplicationContext(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val results = mutableListOf<String>()
        val dialog = BlockPuzzleDialog(activity)
        dialog.setOnResultsListener(object : BlockPuzzleDialog.OnResultsListener {
            override fun onResultsClick(result: String) {
                results.add(result)
            }
        })
        dialog.show()
        val slider = dialog.findViewById<SeekBar>(R.id.sb_puzzle_slider)
        val background = dialog.findViewById<ImageView>(R.id.iv_puzzle_background)
        val jigsaw = dialog.findViewById<ImageView>(R.id.iv_puzzle_jigsaw)
        val tips = dialog.findViewById<TextView>(R.id.tv_puzzle_tips)
        idleUntil { slider.isEnabled && background.width > 0 }
        val firstPuzzle = (background.drawable as BitmapDrawable).bitmap

        // a drop far from the hole fails, and a new puzzle is loaded
        drag(slider, 0)
        idleUntil { tips.text == "验证失败，请重试" }
        idleUntil { slider.isEnabled && (background.drawable as BitmapDrawable).bitmap !== firstPuzzle }
        assertTrue(results.isEmpty())

        // the hole is the dark square in the background; the piece is dragged over it
        val bitmap = (background.drawable as BitmapDrawable).bitmap
        val holeX = (0 until bitmap.width).first { x -> (0 until bitmap.height).any { y -> bitmap.getPixel(x, y) == 0xff303030.toInt() } }
        val scale = background.width.toFloat() / bitmap.width
        drag(slider, (holeX * scale / (background.width - jigsaw.width) * 1000).toInt())
        idleUntil { results.isNotEmpty() }
        assertFalse(dialog.isShowing)

        val body = JSONObject(mapOf("mobile" to "13900000009", "captchaCode" to results[0])).toString()
        val request = Request.Builder().url("https://api.example/haip-auth-server/sms/send-register-code-cv")
            .post(body.toRequestBody("application/json".toMediaType())).build()
        val answer = OkHttpClient().newCall(request).execute().use { JSONObject(it.body!!.string()) }
        assertEquals(200, answer.getInt("code"))
    }
}
