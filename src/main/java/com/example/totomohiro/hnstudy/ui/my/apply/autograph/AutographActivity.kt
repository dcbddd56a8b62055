/*
 * Collects a handwritten signature in landscape. Touches on the image view draw black 8-pixel
 * lines onto an offscreen bitmap, and the save button writes that bitmap to a PNG in the cache
 * directory and uploads it. What happens to the returned image path depends on the "type" extra
 * read in initData. Types 0 and 1 take two signatures in turn, wiping the board and switching the
 * title between them, then either return both paths to the caller or post them with the student
 * id. Types 2 and 3 send one image to the contract-signing request and either return the resulting
 * path or open the contract screen.
 */
package com.example.totomohiro.hnstudy.ui.my.apply.autograph

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.core.os.bundleOf

import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.ui.my.contract.ElectronicContractActivity
import com.example.totomohiro.hnstudy.utils.SelectImageUtils
import com.example.totomohiro.hnstudy.utils.UserUtils
import com.yz.base.BaseActivity
import com.yz.base.util.BaseUtil
import com.yz.base.util.KLog
import com.yz.base.util.ToastUtil
import com.yz.net.HttpRequest
import com.yz.net.bean.Result
import com.yz.net.callback.HttpCallback

import java.io.File
import java.io.FileOutputStream

import org.json.JSONObject

/**
 * The layout defaults to the signature layout, and the class is its own click and touch listener,
 * so onClick and onTouch receive the events of every view registered in initView.
 */
class AutographActivity(@LayoutRes private val layoutRes: Int = R.layout.activity_autograph) : BaseActivity(),
    View.OnClickListener, View.OnTouchListener {

    /**
     * True once a drag has drawn a line since the board was last created or cleared. saveBitmap
     * and both steps of types 0 and 1 in upImg refuse to go on while it is false.
     */
    private var hasStrokes: Boolean = false

    private var iv: ImageView? = null
    private var bigText: TextView? = null
    private var title: TextView? = null

    /**
     * Hold the uploaded path of the first signature and of the second. For types 0 and 1 they are
     * joined with a comma. For types 2 and 3, contractSign overwrites declarant with the contract
     * path it gets back.
     */
    private var declarant: String? = null
    private var declarantEn: String? = null

    /**
     * paint is built in initView, but canvas and baseBitmap stay null until the first touch-down
     * creates the bitmap at the view's current size. canvas always draws into whichever bitmap
     * baseBitmap holds at that moment.
     */
    private var paint: Paint? = null
    private var canvas: Canvas? = null
    private var baseBitmap: Bitmap? = null
    /**
     * Last touch point. Each move draws a segment from here to the new point and then moves it
     * forward, so a drag becomes a chain of short segments.
     */
    private var startX: Float = 0f
    private var startY: Float = 0f
    private var strokeWidth: Float = 0f
    /**
     * 0 and 1 select the two-signature flow, and 2 and 3 the contract flow. With any other value,
     * upImg ignores a successful upload.
     */
    private var type: Int = 0
    private var studentId: String? = null
    /**
     * 0 until the first signature is accepted, then 1. Only types 0 and 1 increment it.
     */
    private var num = 0

    override fun getLayoutRes(): Int = layoutRes

    override fun setTitle(): Void? = null

    override fun initView(savedInstanceState: Bundle?) {
        // Storage permission is requested up front, and again if saving fails.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        BaseUtil.requestStoragePermissions(this)

        // strokeWidth is reapplied to paint before each segment and reset to 8 on touch-up, so it
        // stays 8 unless it is changed elsewhere.
        strokeWidth = 8f
        iv = findViewById(R.id.iv)
        paint = Paint().apply {
            this.isAntiAlias = true
        }
        paint?.strokeWidth = strokeWidth
        paint?.color = Color.BLACK
        iv?.setOnTouchListener(this)
        findViewById<View>(R.id.btn_resume).setOnClickListener(this)
        findViewById<View>(R.id.btn_save).setOnClickListener(this)
        findViewById<View>(R.id.returnBtn).setOnClickListener(this)
        title = findViewById(R.id.title)
        bigText = findViewById(R.id.tv_please_sign_in_the_blank)
    }

    override fun initData() {
        // A missing type gives 0, the flow that returns both paths to the caller. A missing
        // studentId gives "0".
        type = intent?.getIntExtra("type", 0) ?: 0
        studentId = intent?.getStringExtra("studentId") ?: "0"
    }

    private fun saveBitmap() {
        try {
            // hasStrokes is set only by a drag on the board, so a board that was only tapped, or was
            // cleared since, is refused as empty.
            if (null == baseBitmap || !hasStrokes) {
                ToastUtil.showToast("不能提交空的签名")
                return
            }
            val timestamp = System.currentTimeMillis()
            // The timestamped name keeps successive saves from overwriting one another in the
            // cache directory.
            val file = File(cacheDir.absolutePath, "$timestamp.png")
            FileOutputStream(file).use { fos ->
                // A rotation of 0 degrees leaves the image orientation unchanged. It is given a
                // copy, as it may recycle its input and the board goes on drawing into baseBitmap.
                val b = baseBitmap?.let { SelectImageUtils.rotateBitmapByDegree(it.copy(it.config, true), 0) }
                b?.compress(Bitmap.CompressFormat.PNG, 100, fos) // 把位图的压缩信息写入到一个指定的输出流中
            }
            // The upload starts only after use has closed the stream, so the file is complete when
            // it is read.
            upImg(file)
        } catch (e: Exception) {
            // Any failure while creating, writing or compressing the file ends here. It is logged,
            // reported through UserUtils with code 4, and storage permission is requested again.
            KLog.eLog(e)
            KLog.eLog("saveBitmap", e.toString())
            ToastUtil.showToast("保存签名图片失败,请检查手机储存权限")
            UserUtils.errorSave(4, "保存签名图片失败,请检查手机储存权限$e")
            BaseUtil.requestStoragePermissions(this)
        }
    }

    /**
     * 上传图片
     */
    private fun upImg(file: File) {
        // num counts the accepted first signatures, so for types 0 and 1 every upload takes the
        // first-signature branch until one is accepted, and only later ones take the second.
        HttpRequest.getRequest().upload(file, object : HttpCallback<String>() {
            override fun onSuccess(result: Result<String>) {
                val imgPath = result.data
                // An empty or missing path counts as a failure even though the request succeeded,
                // and the server message is shown instead.
                if (imgPath.isNullOrEmpty()) {
                    ToastUtil.showToast(result.message)
                    return
                }
                when (type) {
                    0 -> {
                        if (num == 0) {
                            // hasStrokes is set only by a drag on the board and cleared after each
                            // accepted upload, so the second step is refused until new strokes are
                            // drawn.
                            if (hasStrokes) {
                                hasStrokes = false
                                resumeCanvas()
                                bigText?.visibility = View.VISIBLE
                                title?.text = getString(R.string.pinyin_signature_board)
                                declarant = imgPath
                                num++
                                ToastUtil.showToast("请签写拼音签名")
                            } else {
                                ToastUtil.showToast("不能提交空的签名")
                            }
                        } else {
                            if (hasStrokes) {
                                hasStrokes = false
                                declarantEn = imgPath
                                // The launching intent is reused as the result data, so its
                                // original extras travel back with nameImg. nameImg has the form
                                // "first,second", the two uploaded paths, and the caller receives
                                // result code 200.
                                val intent = intent
                                intent.putExtra("nameImg", "$declarant,$declarantEn")
                                setResult(200, intent)
                                finish()
                            } else {
                                ToastUtil.showToast("不能提交空的签名")
                            }
                        }

                    }
                    1 -> {
                        if (num == 0) {
                            if (hasStrokes) {
                                hasStrokes = false
                                resumeCanvas()
                                bigText?.visibility = View.VISIBLE
                                title?.text = getString(R.string.pinyin_signature_board)
                                declarant = imgPath
                                num++
                                ToastUtil.showToast("请签写拼音签名")
                            } else {
                                ToastUtil.showToast("不能提交空的签名")
                            }
                        } else {
                            if (hasStrokes) {
                                hasStrokes = false
                                declarantEn = imgPath
                                // Type 1 posts both paths instead of returning them. The screen
                                // closes only after that request succeeds.
                                update()
                            } else {
                                ToastUtil.showToast("不能提交空的签名")
                            }
                        }
                    }
                    in 2..3 -> {
                        // Types 2 and 3 take a single signature, with no hasStrokes or num check
                        // at this point.
                        declarant = imgPath
                        //调用接口
                        contractSign(imgPath)
                    }
                }
            }

            override fun onError(result: Result<String>) {
                ToastUtil.showToast(result.message)
            }
        })
    }

    /**
     * 确认提交
     */
    private fun update() {
        val jObject = JSONObject(mapOf("studentId" to studentId, "declarant" to declarant, "declarantEn" to declarantEn))
        HttpRequest.getRequest().postJson("https://service.backend.example/haip-biz/student/update", jObject,
            object : HttpCallback<String>() {
                override fun onSuccess(result: Result<String>) {
                    finish()
                }

                override fun onError(result: Result<String>) {
                    ToastUtil.showToast(result.message)
                }
            })
    }

    /**
     * Does nothing before the first touch-down, since no bitmap exists yet. Otherwise it replaces
     * the bitmap with a new one, sized to the view's current width and height and filled white, so
     * old strokes are dropped rather than erased.
     */
    private fun resumeCanvas() {
        if (baseBitmap != null) {
            hasStrokes = false
            baseBitmap = iv?.let { Bitmap.createBitmap(it.width, it.height, Bitmap.Config.ARGB_8888) }
            canvas = baseBitmap?.let { Canvas(it) }
            canvas?.drawColor(Color.WHITE) // 填充颜色
            iv?.setImageBitmap(baseBitmap)
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btn_resume -> {
                resumeCanvas()
            }
            R.id.btn_save -> {
                saveBitmap()
            }
            R.id.returnBtn -> {
                finish()
            }
        }
    }

    /**
     * 合同签字
     */
    private fun contractSign(picUrl: String?) {
        // picUrl is the upload path of the single signature. An empty or missing contract path in
        // the reply is treated like an error.
        val jObject = JSONObject(mapOf("signPic" to picUrl))
        HttpRequest.getRequest().postJson("https://service.backend.example/haip-biz/student/contractSign", jObject,
            object : HttpCallback<String>() {
                override fun onSuccess(result: Result<String>) {
                    val contractPdf = result.data
                    if (contractPdf.isNullOrEmpty()) {
                        val message = result.message
                        ToastUtil.showToast(message)
                        KLog.eLog(message)
                        return
                    }
                    // From here on, declarant holds the contract path, not the signature path.
                    declarant = contractPdf
                    if (type == 2) {
                        val intent = Intent()
                        intent.putExtra("save_path", declarant)
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    } else if (type == 3) {
                        // The contract path and isSign = 1 go to the contract screen, and this
                        // screen closes so that going back does not reopen the board.
                        startActivity(bundleOf("contractPdf" to declarant, "isSign" to 1), ElectronicContractActivity::class.java)
                        finish()
                    }
                }

                override fun onError(result: Result<String>) {
                    val message = result.message
                    ToastUtil.showToast(message)
                    KLog.eLog(message)
                }
            })
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // 首次按下时创建画布
                if (null == baseBitmap) {
                    // The bitmap is created at the first touch rather than in initView. By then
                    // the view has been laid out, so its width and height are known.
                    baseBitmap = iv?.let { Bitmap.createBitmap(it.width, it.height, Bitmap.Config.ARGB_8888) }
                    canvas = baseBitmap?.let { Canvas(it) }
                    canvas?.drawColor(Color.TRANSPARENT) // 填充颜色  透明
                }
                startX = event.x
                startY = event.y
            }
            MotionEvent.ACTION_MOVE -> {
                //获取坐标
                hasStrokes = true
                // The hint text hides as soon as drawing starts. It shows again only when the
                // first step of type 0 or 1 is accepted.
                bigText?.visibility = View.GONE
                val endX = event.x
                val endY = event.y
                SystemClock.sleep(50)
                paint?.strokeWidth = strokeWidth
                // For example, a down at (10,10) followed by moves to (12,15) and (20,18) draws
                // two segments, (10,10)-(12,15) and (12,15)-(20,18).
                paint?.let { canvas?.drawLine(startX, startY, endX, endY, it) }
                startX = event.x
                startY = event.y
                // Setting the same bitmap again makes the view show the new segment.
                iv?.setImageBitmap(baseBitmap)
            }
            MotionEvent.ACTION_UP -> {
                strokeWidth = 8f
            }
        }
        // Returning true consumes the gesture, which keeps MOVE and UP events coming to this
        // listener after DOWN.
        return true
    }
}
