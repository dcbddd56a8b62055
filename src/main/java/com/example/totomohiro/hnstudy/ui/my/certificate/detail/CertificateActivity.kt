/*
 * Shows a course-completion certificate built from the intent's lastTime and courseName extras and
 * from the saved user's name and birth values. On request it saves the certificate layout as a PNG
 * image. The save button first checks write permission. With permission, the layout is written
 * under the root path from FileUtils with a millisecond-timestamp file name. Without it, a dialog
 * explains the need and asks for the permission on confirm. Devices at API level R and above take
 * a separate branch from older ones, and the two differ in how the check is written and in which
 * permission array is requested.
 */
package com.example.totomohiro.hnstudy.ui.my.certificate.detail

import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.utils.Utils
import com.yuyh.library.imgsel.utils.FileUtils
import com.yz.base.BaseActivity
import com.yz.base.Constant
import com.yz.base.dialog.WarnDialog
import com.yz.base.util.BaseUtil
import com.yz.base.util.DateTimeUtils
import com.yz.base.util.KLog
import com.yz.base.util.SpUtil
import com.yz.base.util.ToastUtil

/**
 * 结课证书
 */
class CertificateActivity(private val layoutRes: Int = R.layout.activity_certificate) : BaseActivity(), View.OnClickListener {

    override fun getLayoutRes() = layoutRes
    private var nameText: TextView? = null
    private var birthTimeText: TextView? = null
    private var lastTimeText: TextView? = null
    private var courseNameText: TextView? = null
    private var nameText2: TextView? = null
    /**
     * 要保存的证书布局
     */
    private var certLayout: LinearLayout? = null
    //添加完成课程名称
    private var mTvFinishCourseName: TextView? = null
    override fun setTitle() = "结课证书"
    override fun initView(savedInstanceState: Bundle?) {
        setTopBarBackgroundWhite()
        findViewById<View>(R.id.bt_save).setOnClickListener(this)
        courseNameText = findViewById(R.id.courseNameText)
        nameText = findViewById(R.id.nameText)
        birthTimeText = findViewById(R.id.birthTimeText)
        lastTimeText = findViewById(R.id.lastTimeText)
        nameText2 = findViewById(R.id.nameText2)
        mTvFinishCourseName = findViewById(R.id.tv_finish_course_name)
        certLayout = findViewById(R.id.certLayout)
    }

    override fun initData() {

        // With no extras, time stays 0 and courseName stays null, and the texts below are still
        // filled from those values.
        val bundle = intent.extras
        var time = 0L

        var courseName: String? = null
        if (bundle != null) {
            time = bundle.getLong("lastTime", 0)
            courseName = bundle.getString("courseName")
        }
        // Name and birth fall back to empty text when the stored user lacks them.
        val user = SpUtil.getUser()
        val name = user.getString("name", "")
        courseNameText?.text = courseName
        mTvFinishCourseName?.text = "恭喜您完成了 $courseName"
        nameText?.text = "This course certification is awarded to $name"
        birthTimeText?.text = "Born on " + user.getString("birth", "")
        // The lastTime extra is formatted as year-month-day.
        lastTimeText?.text = "Done at Brest (France)this course on " + DateTimeUtils.timeFormat("yyyy-MM-dd", time)
        nameText2?.text = "Holder:$name"
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.bt_save -> {
                // From API level R on, the request uses Constant.R_STORAGE_PERMISSION, and below
                // it the request uses Constant.STORAGE_PERMISSION.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (ContextCompat.checkSelfPermission(getActivity()
                                    , android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED) {
                        //保存图片到磁盘中
                        try {
                            val savePath = FileUtils.createRootPath()
                            // The file name is the current time in milliseconds plus .png, so
                            // saves made in different milliseconds do not overwrite each other.
                            val fileName = System.currentTimeMillis().toString() + ".png"
                            certLayout?.let { Utils.saveView(it, "$savePath/$fileName") }
                            ToastUtil.showToast("保存成功")
                        } catch (e: Exception) {
                            // If creating the path or writing the image throws, the error is
                            // logged, a failure toast is shown and storage permission is requested
                            // again.
                            KLog.eLog(e)
                            ToastUtil.showToast("保存失败")
                            BaseUtil.requestStoragePermissions(this)
                        }
                    } else { //申请权限
                        // The permission request is made only from the dialog's right button.
                        WarnDialog(getActivity(), "我们将向您申请打开\n读写设备上的照片及文件权限\n以用来永久保存您的证书至您的手机相册")
                                .rightListener(object : WarnDialog.OnDialogSureClickListener {
                                    override fun onDialogRightClick() {
                                        try {
                                            // The result is tagged with
                                            // BaseUtil.STORAGE_REQUEST_CODE, and any exception
                                            // while requesting is only logged.
                                            ActivityCompat.requestPermissions(getActivity(), Constant.R_STORAGE_PERMISSION, BaseUtil.STORAGE_REQUEST_CODE)
                                        } catch (e: Exception) {
                                            KLog.eLog(e)
                                        }
                                    }
                                }).show()
                    }
                } else {
                    // Below API level R the save goes ahead only when the check returns granted,
                    // and the steps then repeat those of the branch above.
                    if (ContextCompat.checkSelfPermission(getActivity()
                                    , android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        //保存图片到磁盘中
                        try {
                            val savePath = FileUtils.createRootPath()
                            val fileName = System.currentTimeMillis().toString() + ".png"
                            certLayout?.let { Utils.saveView(it, "$savePath/$fileName") }
                            ToastUtil.showToast("保存成功")
                        } catch (e: Exception) {
                            KLog.eLog(e)
                            ToastUtil.showToast("保存失败")
                            BaseUtil.requestStoragePermissions(this)
                        }
                    } else { //申请权限
                        WarnDialog(getActivity(), "我们将向您申请打开\n读写设备上的照片及文件权限\n以用来永久保存您的证书至您的手机相册")
                                .rightListener(object : WarnDialog.OnDialogSureClickListener {
                                    override fun onDialogRightClick() {
                                        try {
                                            ActivityCompat.requestPermissions(getActivity(), Constant.STORAGE_PERMISSION, BaseUtil.STORAGE_REQUEST_CODE)
                                        } catch (e: Exception) {
                                            KLog.eLog(e)
                                        }
                                    }
                                }).show()
                    }
                }
            }
        }

    }

}
