/*
 * Shows the update dialog once the view is set up: the first button starts the update by posting
 * an UpdateEvent and closing, and the second button or a cancel goes to cancelUpdate.
 */
package com.yz.update.ui

import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.yz.update.UpdateEvent
import org.greenrobot.eventbus.EventBus

/**
 * 更新提示框：button1 开始更新（先申请权限），button2 或返回键取消；强制更新时取消会关闭发起检测的页面
 */
class UpdateUIActivity : UpdateBaseActivity() {

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        showDefaultDialog()
    }

    override fun showDefaultDialog() {
        val builder = UpdateVersionService.builder
        // Without a builder there is nothing to show, so the activity closes at once.
        if (builder == null) {
            finish()
            return
        }
        // A null or empty button text falls back to the default label. With a forceUpdateListener
        // set, the dialog is not cancelable: the back key and outside touches do nothing, and only
        // the second button reaches cancelUpdate.
        dialog = AlertDialog.Builder(this)
            .setTitle(builder.title)
            .setMessage(builder.content)
            .setCancelable(builder.forceUpdateListener == null)
            .setPositiveButton(builder.button1.takeUnless { it.isNullOrEmpty() } ?: "立即更新") { _, _ ->
                // 146: 请求权限，服务收到后打开权限页，权限结果到了再下载
                EventBus.getDefault().post(UpdateEvent<Any>(null, 146))
                finish()
            }
            .setNegativeButton(builder.button2.takeUnless { it.isNullOrEmpty() } ?: "以后再说") { _, _ -> cancelUpdate() }
            .setOnCancelListener { cancelUpdate() }
            .show()
    }
}
