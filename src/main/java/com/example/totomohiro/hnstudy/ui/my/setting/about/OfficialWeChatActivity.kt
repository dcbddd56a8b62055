/*
 * Shows the official WeChat account screen and, on a long press of tv_official_wechat, saves the
 * bundled qrcode drawable as a PNG file. The handler first checks WRITE_EXTERNAL_STORAGE. If the
 * permission is missing, a WarnDialog explains the request and its right button calls
 * BaseUtil.requestStoragePermissions. If it is held, SelectImageUtils turns the drawable into a
 * bitmap, which is written under FileUtils.createRootPath(). The API 30+ branch and the older
 * branch do the same work, because checkSelfPermission returns only granted or denied.
 */
package com.example.totomohiro.hnstudy.ui.my.setting.about

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.view.View

import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat

import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.utils.SelectImageUtils
import com.yuyh.library.imgsel.utils.FileUtils
import com.yz.base.BaseActivity
import com.yz.base.dialog.WarnDialog
import com.yz.base.util.BaseUtil
import com.yz.base.util.ToastUtil

import java.io.FileOutputStream

class OfficialWeChatActivity @JvmOverloads constructor(@field:LayoutRes @param:LayoutRes private val layoutRes: Int = R.layout.activity_official_wechat) : BaseActivity() {
    override fun getLayoutRes(): Int {
        return layoutRes
    }

    override fun setTitle(): String {
        return getString(R.string.official_wechat)
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Every path through this listener returns false, so the long press is reported as not
        // consumed.
        findViewById<View>(R.id.tv_official_wechat).setOnLongClickListener(View.OnLongClickListener {
            // From API level R upward, the denied case is tested first and returns early; below R,
            // the granted case comes first. Both orders end in the same save or the same dialog.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (ContextCompat.checkSelfPermission(
                        activity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                    == PackageManager.PERMISSION_DENIED
                ) {
                    WarnDialog(
                        activity,
                        "我们将向您申请打开\n读写设备上的照片及文件权限\n以用来将我们的官方微信保存您的手机相册，到微信扫码关注我们"
                    )
                        .rightListener(object : WarnDialog.OnDialogSureClickListener {
                            // The dialog only asks for permission. Nothing is saved until the user
                            // long-presses again after granting it.
                            override fun onDialogRightClick() { BaseUtil.requestStoragePermissions(this@OfficialWeChatActivity) }
                        })
                        .show()
                    return@OnLongClickListener false
                } else {
                    // Any exception from loading, converting or writing is answered with a new
                    // storage permission request, such as when the output file cannot be opened.
                    // No error message is shown.
                    try{
                        val db =
                            ContextCompat.getDrawable(activity, R.drawable.qrcode)
                        // If the drawable or the bitmap is null, the let blocks skip the write.
                        // Otherwise the file is named after the millisecond clock, so each save
                        // creates a new file. It is written at PNG quality 100, and use closes the
                        // stream even if compress throws.
                        val b = db?.let { SelectImageUtils.drawableToBitmap(it) }
                        //保存图片
                        b?.let { bitmap ->
                            FileOutputStream(
                                FileUtils.createRootPath() + "/" + System.currentTimeMillis() + ".png"
                            ).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                        }
                        ToastUtil.showToast("保存成功")
                    }catch (e:java.lang.Exception){
                        //打开权限
                        BaseUtil.requestStoragePermissions(this)
                    }

                }
            } else {
                if (ContextCompat.checkSelfPermission(
                        activity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    // This repeats the API 30 branch: load the drawable, convert it, write it,
                    // show the toast, and request permission if anything throws.
                    try{
                        val db =
                            ContextCompat.getDrawable(activity, R.drawable.qrcode)
                        val b = db?.let { SelectImageUtils.drawableToBitmap(it) }
                        //保存图片
                        b?.let { bitmap ->
                            FileOutputStream(
                                FileUtils.createRootPath() + "/" + System.currentTimeMillis() + ".png"
                            ).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                        }
                        ToastUtil.showToast("保存成功")
                    }catch (e:java.lang.Exception){
                        //打开权限
                        BaseUtil.requestStoragePermissions(this)
                    }
                } else {
                    WarnDialog(
                        activity,
                        "我们将向您申请打开\n读写设备上的照片及文件权限\n以用来将我们的官方微信保存您的手机相册，到微信扫码关注我们"
                    )
                        .rightListener(object : WarnDialog.OnDialogSureClickListener {
                            override fun onDialogRightClick() { BaseUtil.requestStoragePermissions(this@OfficialWeChatActivity) }
                        })
                        .show()
                }
            }
            false
        })
    }

    /**
     * initData has nothing to load; all the work on this screen happens in the long-press handler.
     */
    override fun initData() {}
}
