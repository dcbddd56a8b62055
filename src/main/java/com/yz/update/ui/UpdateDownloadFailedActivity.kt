/*
 * Screen shown after a failed download. Retry posts a granted-permission event that makes the
 * update service download again, while cancel, back or an outside tap go to cancelUpdate.
 */
package com.yz.update.ui

import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.yz.update.UpdateEvent
import org.greenrobot.eventbus.EventBus

/**
 * 下载失败框：重试（权限已有，直接再次下载）或取消；强制更新时取消会关闭发起检测的页面
 */
class UpdateDownloadFailedActivity : UpdateBaseActivity() {

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        showDefaultDialog()
    }

    override fun showDefaultDialog() {
        // Cancelable only when no force-update listener is set, so back and outside taps cannot
        // dismiss a forced update.
        dialog = AlertDialog.Builder(this)
            .setTitle("下载失败")
            .setMessage("安装包下载失败，是否重试？")
            .setCancelable(UpdateVersionService.builder?.forceUpdateListener == null)
            .setPositiveButton("重试") { _, _ ->
                // 147: 权限结果，服务收到 true 后重新下载
                EventBus.getDefault().post(UpdateEvent(true, 147))
                // Closes right after posting, because the service does the new download and not
                // this screen.
                finish()
            }
            .setNegativeButton("取消") { _, _ -> cancelUpdate() }
            .setOnCancelListener { cancelUpdate() }
            .show()
    }
}
