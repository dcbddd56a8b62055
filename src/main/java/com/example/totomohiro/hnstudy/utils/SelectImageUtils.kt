/*
 * Lets a screen pick images and turns bitmaps and drawables into files or into rotated or
 * compressed copies. showSelectDialog calls BaseUtil.requestStoragePermissions, offers camera or
 * album, and hands the choice to albumSelect, which starts ISListActivity for a result under the
 * caller's request code. getBitmapFile decodes a path, runs the bitmap through compressImage,
 * re-encodes it as JPEG at quality 50 and writes it to a new file in the app cache directory. The
 * object holds no state, so its calls can come in any order.
 */
package com.example.totomohiro.hnstudy.utils

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

import androidx.appcompat.app.AppCompatActivity

import com.yuyh.library.imgsel.config.ISListConfig
import com.yuyh.library.imgsel.ui.ISListActivity
import com.yz.base.ContextHolder
import com.yz.base.dialog.BottomDialog
import com.yz.base.util.BaseUtil
import com.yz.base.util.KLog

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

//选择图片
object SelectImageUtils {
    /**
     * When activity is null only the permission call runs; otherwise the picker's result comes
     * back to that activity's onActivityResult under code.
     */
    @JvmStatic
    fun showSelectDialog(activity: AppCompatActivity?, num: Int, code: Int) {
        BaseUtil.requestStoragePermissions(activity)
        activity?.let {
            val bottomDialog = BottomDialog(it, arrayOf("拍照", "从相册中选择"),
                object : BottomDialog.OnBottomDialogItemClickListener {
                    // Position 0 is the first label, so only that choice turns on the picker's
                    // camera entry; num and code pass through unchanged.
                    override fun onItemClick(position: Int) {
                        // 第一项为拍照
                        albumSelect(activity, num, code, position == 0)
                    }
                })
            bottomDialog.show()
        }
    }

    /**
     * 打开相册 选择图片
     */
    fun albumSelect(activity: AppCompatActivity?, num: Int, code: Int, needCamera: Boolean) {
        BaseUtil.requestStoragePermissions(activity)
        activity?.let {
            try {
                val intent = Intent().apply {
                    val config = ISListConfig.Builder()
                        .title("图片")
                        .multiSelect(true)
                        .rememberSelected(false)
                        .needCrop(false)
                        .cropSize(1, 1, 200, 200)
                        .needCamera(needCamera)
                        .maxNum(num)
                        .build()
                    // 图片选择
                    putExtra("config", config)
                    setClass(it, ISListActivity::class.java)
                }
                // The return only ends the function early: results reach the activity under code,
                // and a launch failure is logged by the catch rather than thrown.
                return it.startActivityForResult(intent, code)
            } catch (e: Exception) {
                KLog.eLog(e)
            }
        }
    }

    /**
     * 压缩图片
     *
     * @param image 图片
     *
     * @return Bitmap 压缩过的图片
     */
    private fun compressImage(image: Bitmap): Bitmap? {
        //创建一个字节数组输出流
        val baos = ByteArrayOutputStream()
        //设置位图的压缩格式，质量为70%，并放入字节数组输出流中
        image.compress(Bitmap.CompressFormat.JPEG, 70, baos)
        //将字节数组输出流转化为字节数组byte[]
        var byteArray: ByteArray?
        var options = 100
        // The first pass tests the quality-70 output; while it is over 500 KB the stream is
        // cleared and refilled at a quality that starts at 100 and drops by 10 per pass. Sizes are
        // whole kilobytes by integer division, so 512,000 bytes gives 500 and ends the loop, while
        // 513,024 gives 501 and loops again.
        while (true) {
            byteArray = baos.toByteArray()
            if (byteArray.size / 1024 <= 500) {
                break
            }
            baos.reset()
            image.compress(Bitmap.CompressFormat.JPEG, options, baos)
            options -= 10
        }
        //将字节数组转化为ByteArrayInputStream字节数组输入流
        val bais = ByteArrayInputStream(byteArray)
        return BitmapFactory.decodeStream(bais, null, null)
    }

    /**
     * 旋转图片
     */
    @JvmStatic
    fun rotateBitmapByDegree(bm: Bitmap, degree: Int): Bitmap? {
        // Stays null if createBitmap runs out of memory, and then the original bitmap is returned
        // unrotated.
        var returnBm: Bitmap? = null
        // 根据旋转角度，生成旋转矩阵
        val matrix = Matrix()
        matrix.postRotate(degree.toFloat())
        try {
            // 将原始图片按照旋转矩阵进行旋转，并得到新的图片
            returnBm = Bitmap.createBitmap(bm, 0, 0, bm.width, bm.height, matrix, true)
        } catch (e: OutOfMemoryError) {
        }
        if (returnBm == null) {
            returnBm = bm
        }
        // The source is recycled only when a distinct rotated bitmap was made, so callers must
        // stop using bm after a successful rotation but may keep it when the same object comes
        // back.
        if (bm != returnBm) {
            bm.recycle()
        }
        return returnBm
    }

    /**
     * 将bitmap转换成文件
     *
     * @param path 图片路径
     *
     * @return File 转换之后的文件
     */
    fun getBitmapFile(path: String?): File? {
        var file: File? = null
        try {
            val fromPath = if (path != null) {
                val data = File(path)
                data.path
            } else {
                null
            }
            // A missing or undecodable file leaves b null, so the calls on it below throw, and the
            // catch logs that before null is returned.
            val b = BitmapFactory.decodeFile(fromPath)
            val bitmap = compressImage(b)
            val baos = ByteArrayOutputStream()
            if (bitmap != null) {
                // The saved bytes are encoded twice, once in compressImage and again here at
                // quality 50; if compressImage returns null the stream stays empty and the file is
                // written with zero bytes.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos)
            }
            //letv 1425436851858.jpg
            // The name starts with the current time in milliseconds; createTempFile adds a unique part, so two calls
            // in the same millisecond get files of their own.
            val imageFile = File.createTempFile("${System.currentTimeMillis()}", ".jpg", ContextHolder.applicationContext.cacheDir)
            KLog.dLog("createBitmapFile=${imageFile.exists()}")
            val fos = FileOutputStream(imageFile)
            //将字节数组输出流转化为字节数组byte[]
            //将字节数组转化为ByteArrayInputStream字节数组输入流
            val bytes = baos.toByteArray()
            val bais = ByteArrayInputStream(bytes)
            val bufferSize = 100 * 1024
            val buffer = ByteArray(bufferSize)
            while (true) {
                val read = bais.read(buffer)
                if (read == -1) {
                    break
                }
                fos.write(buffer, 0, read)
            }
            //关闭输出流
            fos.close()
            return imageFile
        } catch (e: Exception) {
            KLog.eLog(e)
        }

        // Reached only after an exception, and file is never reassigned, so the result here is
        // null.
        return file
    }


    /**
     * 把drawable转化为Bitmap
     *
     * @param drawable 图片
     *
     * @return Bitmap 转换之后的图片
     */
    fun drawableToBitmap(drawable: Drawable): Bitmap? {
        var bitmap: Bitmap? = null
        try {
            //获取drawable尺寸，返回 尺寸宽 和 尺寸高
            val width = drawable.intrinsicWidth
            // A drawable with no intrinsic size reports -1, so createBitmap throws and the catch
            // leaves bitmap null.
            val height = drawable.intrinsicHeight
            //创建对应尺寸的 Bitmap
            bitmap = Bitmap.createBitmap(
                width,
                height,
                if (drawable.opacity != PixelFormat.OPAQUE)
                    Bitmap.Config.ARGB_8888
                else
                    Bitmap.Config.RGB_565
            )
            // Non-opaque drawables get ARGB_8888 to keep alpha; opaque ones get RGB_565, which
            // uses two bytes per pixel instead of four.
            val canvas = Canvas(bitmap)
            //将 原图 按图片尺寸 画至 bitmap 中
            drawable.setBounds(0, 0, width, height)
            drawable.draw(canvas)
        } catch (e: Exception) {
            KLog.eLog(e)
        }
        return bitmap
    }
}
