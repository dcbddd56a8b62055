/*
 * Runs a slider puzzle through two server calls. loadCaptcha resets the views and fetches a
 * puzzle; its answer sets both images, and after layout fitJigsaw sizes the piece and sets scale.
 * Moving the slider only shifts the piece; releasing it calls check, which turns the shift back
 * into image pixels, encrypts the point with the puzzle's key and sends it. captcha is null while
 * no puzzle is loaded, and check does nothing then; all network answers come back on the main
 * thread.
 */
package com.yz.captcha.widget

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.yz.base.R
import com.yz.base.dialog.BaseDialog
import com.yz.base.util.KLog
import com.yz.captcha.model.CaptchaCheckIt
import com.yz.captcha.model.CaptchaCheckOt
import com.yz.captcha.model.CaptchaGetIt
import com.yz.captcha.model.CaptchaGetOt
import com.yz.captcha.model.Input
import com.yz.captcha.model.Point
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.IOException
import java.lang.reflect.Type
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * Slider-puzzle captcha. Each show fetches a puzzle (captcha/get): a background with a hole and the
 * piece that fits it. The viewer drags the slider to move the piece over the hole; on release the
 * position is checked (captcha/check). A pass closes the dialog and hands the verification to the
 * [OnResultsListener]; a miss loads a new puzzle.
 */
class BlockPuzzleDialog(activity: AppCompatActivity) : BaseDialog(activity, R.layout.dialog_block_puzzle) {

    private val ivBackground: ImageView? = findViewById(R.id.iv_puzzle_background)
    private val ivJigsaw: ImageView? = findViewById(R.id.iv_puzzle_jigsaw)
    private val slider: SeekBar? = findViewById(R.id.sb_puzzle_slider)
    private val tvTips: TextView? = findViewById(R.id.tv_puzzle_tips)
    private val handler = Handler(Looper.getMainLooper())

    private var onResultsListener: OnResultsListener? = null
    private var captcha: CaptchaGetIt? = null

    /** View pixels per image pixel of the background. */
    private var scale = 1f

    init {
        setWidth(0.9)
        slider?.max = SLIDER_MAX
        slider?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                val background = ivBackground ?: return
                val jigsaw = ivJigsaw ?: return
                // The piece moves progress/1000 of the free run: background 600 px, piece 100 px
                // and progress 500 put it 250 px right; at 1000 its right edge meets the
                // background's.
                jigsaw.translationX = progress.toFloat() / SLIDER_MAX * (background.width - jigsaw.width).coerceAtLeast(0)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // The answer goes to the server only when the finger lifts, not on every step.
                check()
            }
        })
        findViewById<View>(R.id.tv_puzzle_refresh)?.setOnClickListener { loadCaptcha() }
        findViewById<View>(R.id.tv_puzzle_close)?.setOnClickListener { dismiss() }
    }

    fun setOnResultsListener(onResultsListener: OnResultsListener?) {
        this.onResultsListener = onResultsListener
    }

    override fun show() {
        super.show()
        loadCaptcha()
    }

    private fun loadCaptcha() {
        // Clearing the old puzzle and disabling the slider first keeps a drag during loading from
        // sending a check.
        captcha = null
        slider?.progress = 0
        slider?.isEnabled = false
        ivJigsaw?.translationX = 0f
        tvTips?.setText(R.string.captcha_loading)
        val body = moshi.adapter(CaptchaGetOt::class.java).toJson(CaptchaGetOt(CAPTCHA_TYPE))
        // Input<CaptchaGetIt> is built as a runtime type so Moshi parses repData as the puzzle.
        post<CaptchaGetIt>(URL_GET, body, Types.newParameterizedType(Input::class.java, CaptchaGetIt::class.java)) { input ->
            val data = input?.repData
            val background = decode(data?.originalImageBase64)
            val jigsaw = decode(data?.jigsawImageBase64)
            // On any failure captcha stays null and the slider stays disabled, so only refresh
            // starts over.
            if (input?.success != true || data == null || background == null || jigsaw == null) {
                tvTips?.setText(R.string.captcha_load_failed)
                return@post
            }
            captcha = data
            ivBackground?.setImageBitmap(background)
            ivJigsaw?.setImageBitmap(jigsaw)
            // Posting on the background view waits until it is laid out, so fitJigsaw sees its
            // shown width.
            ivBackground?.post { fitJigsaw(background, jigsaw) }
            slider?.isEnabled = true
            tvTips?.setText(R.string.captcha_drag_tips)
        }
    }

    /** Sizes the piece in the scale the background is shown in. */
    private fun fitJigsaw(background: Bitmap, jigsaw: Bitmap) {
        val view = ivBackground ?: return
        // A 620 px wide view showing a 310 px bitmap gives 2; a width of 0 before layout falls
        // back to 1.
        scale = if (view.width > 0) view.width.toFloat() / background.width else 1f
        // Assigning layoutParams anew requests a layout; the piece gets the background's scale so
        // it fits the hole.
        ivJigsaw?.layoutParams = ivJigsaw?.layoutParams?.apply {
            width = (jigsaw.width * scale).toInt()
            height = (jigsaw.height * scale).toInt()
        }
    }

    private fun check() {
        val data = captcha ?: return
        // Stays disabled until the answer: a miss leads to loadCaptcha, which keeps it off until a
        // new puzzle is in, and a pass dismisses.
        slider?.isEnabled = false
        // Back to image pixels: a shift of 250 px at scale 2 gives x 125.
        val x = ((ivJigsaw?.translationX ?: 0f) / scale).toDouble()
        // Only x comes from the viewer; y is taken from the server's point, 0 when it sent none.
        val pointJson = moshi.adapter(Point::class.java).toJson(Point(x, data.point?.y ?: 0.0))
        val body = moshi.adapter(CaptchaCheckOt::class.java)
            .toJson(CaptchaCheckOt(CAPTCHA_TYPE, encrypt(pointJson, data.secretKey), data.token))
        post<CaptchaCheckIt>(URL_CHECK, body, Types.newParameterizedType(Input::class.java, CaptchaCheckIt::class.java)) { input ->
            if (input?.success == true) {
                tvTips?.setText(R.string.captcha_passed)
                dismiss()
                // The dialog is dismissed before the listener runs; the verification is token +
                // "---" + point JSON, encrypted like the check.
                onResultsListener?.onResultsClick(encrypt(data.token + "---" + pointJson, data.secretKey))
            } else {
                tvTips?.setText(R.string.captcha_failed)
                // After a second a new puzzle replaces the failure text; a dialog closed in the
                // meantime fetches none.
                handler.postDelayed({ if (isShowing) loadCaptcha() }, 1000)
            }
        }
    }

    private fun decode(base64: String?): Bitmap? = try {
        // Empty text gives null, bad base64 throws IllegalArgumentException caught below, and
        // bytes BitmapFactory cannot decode also give null.
        if (base64.isNullOrEmpty()) null else Base64.decode(base64, Base64.DEFAULT).let { BitmapFactory.decodeByteArray(it, 0, it.size) }
    } catch (e: IllegalArgumentException) {
        null
    }

    /** AES/ECB with the puzzle's key, base64; the text as it is when the server gave no key. */
    private fun encrypt(text: String, key: String?): String {
        if (key.isNullOrEmpty()) return text
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        // The key string's UTF-8 bytes are the AES key, so it must be 16, 24 or 32 bytes long.
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key.toByteArray(Charsets.UTF_8), "AES"))
        return Base64.encodeToString(cipher.doFinal(text.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }

    /** Posts JSON; the parsed answer (null on any failure) arrives on the main thread. */
    private fun <T> post(url: String, json: String, type: Type, onResult: (Input<T>?) -> Unit) {
        val request = Request.Builder().url(url).post(json.toRequestBody("application/json; charset=utf-8".toMediaType())).build()
        // The call runs on OkHttp's thread; both outcomes are posted to the main thread before
        // onResult sees them.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                KLog.eLog(e)
                handler.post { onResult(null) }
            }

            override fun onResponse(call: Call, response: Response) {
                val input = try {
                    // The body is parsed whatever the HTTP status; a missing body gives null, and
                    // a read or parse error is logged and gives null.
                    response.use { it.body?.string() }?.let { moshi.adapter<Input<T>>(type).fromJson(it) }
                } catch (e: Exception) {
                    KLog.eLog(e)
                    null
                }
                handler.post { onResult(input) }
            }
        })
    }

    interface OnResultsListener {
        fun onResultsClick(result: String)
    }

    companion object {
        private const val CAPTCHA_TYPE = "blockPuzzle"
        private const val URL_GET = "https://api.example/haip-auth-server/captcha/get"
        private const val URL_CHECK = "https://api.example/haip-auth-server/captcha/check"
        private const val SLIDER_MAX = 1000
        /**
         * Shared by every dialog: one Moshi and one OkHttpClient.
         */
        private val moshi = Moshi.Builder().build()
        private val client = OkHttpClient()
    }
}
