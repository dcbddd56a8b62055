/*
 * Drives BlockPuzzleDialog end to end against StandIn. A slider dropped at 0 fails, shows the
 * retry tip and loads a different puzzle. A solved puzzle closes the dialog and hands its result
 * to OnResultsListener. That result is then sent as captchaCode with the register SMS request,
 * which must answer code 200, so the dialog's output is shown to be a code the server accepts.
 */
package com.yz.captcha

import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.example.totomohiro.hnstudy.drag
import com.example.totomohiro.hnstudy.idleUntil
import com.example.totomohiro.hnstudy.solvePuzzle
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
import standin.StandIn

@RunWith(RobolectricTestRunner::class)
class BlockPuzzleDialogTest {

    @Test
    fun missedPuzzleReloadsAndSolvedOneGivesACodeTheRegisterSmsAccepts() {
        // StandIn is reset so that puzzle and code state from other tests does not carry over.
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
        val tips = dialog.findViewById<TextView>(R.id.tv_puzzle_tips)
        // The puzzle is fetched and laid out asynchronously. Until then the slider is disabled and
        // the image has no width.
        idleUntil { slider.isEnabled && background.width > 0 }
        // The first bitmap is kept so the reload can be detected by identity.
        val firstPuzzle = (background.drawable as BitmapDrawable).bitmap

        // a drop far from the hole fails, and a new puzzle is loaded
        drag(slider, 0)
        idleUntil { tips.text == "验证失败，请重试" }
        // A new puzzle means a new bitmap object, and the slider is enabled again for another try.
        idleUntil { slider.isEnabled && (background.drawable as BitmapDrawable).bitmap !== firstPuzzle }
        // A failed drop must not reach the listener.
        assertTrue(results.isEmpty())

        solvePuzzle(dialog)
        idleUntil { results.isNotEmpty() }
        assertFalse(dialog.isShowing)

        val body = JSONObject(mapOf("mobile" to "13900000009", "captchaCode" to results[0])).toString()
        val request = Request.Builder().url("https://api.example/haip-auth-server/sms/send-register-code-cv")
            .post(body.toRequestBody("application/json".toMediaType())).build()
        // A plain OkHttpClient sends this request, outside the app's HttpRequest, and the answer
        // body's code is read as JSON.
        val answer = OkHttpClient().newCall(request).execute().use { JSONObject(it.body!!.string()) }
        assertEquals(200, answer.getInt("code"))
    }
}
