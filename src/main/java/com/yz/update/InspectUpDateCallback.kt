package com.yz.update

import androidx.appcompat.app.AppCompatActivity
import com.yz.base.util.KLog
import com.yz.base.util.ToastUtil
import com.yz.net.bean.Result
import com.yz.net.bean.UpDateBean
import com.yz.net.callback.HttpCallback
import com.yz.update.ui.UpdateVersionService

class InspectUpDateCallback(
    private val versionName: String?,
    private val type: Int,
    private val context: AppCompatActivity
) : HttpCallback<UpDateBean>() {

    override fun onSuccess(result: Result<UpDateBean>) {

        result.data?.run {
            // A blank or "0" isBlack value means no update check is done, so neither a dialog nor
            // a toast is shown.
            if (isBlack.isEmpty() || "0" == isBlack) {
                return
            }
            if (version.isNotBlank() && version.isNotEmpty()) {
                var upVer = 0
                var curVer = 0
                try {
                    // Dots are stripped and the rest is read as one integer, so "1.2.3" becomes
                    // 123. If parsing fails, the value stays 0.
                    upVer = version.replace("\\.".toRegex(), "").toInt()
                    // A null versionName leaves curVer at 0, so any server version above 0
                    // triggers the update.
                    if (versionName != null) {
                        curVer = versionName.replace("\\.".toRegex(), "").toInt()
                    }
                } catch (e: Exception) {
                    KLog.eLog(e)
                }

                KLog.eLog("upVer= $upVer,curVer= $curVer")
                if (upVer > curVer) {
                    if (type == 2) {
                        ToastUtil.showToast("当前不是最新版本")
                    }
                    // 弹出更新框
                    val builder = DownloadApkBuilder().apply {

                        downloadUrl = url
                        title = updateTitle
                        content = updateDescription

                        // The buttons only swap order when the cancel label is exactly "以后再说".
                        if (cancelBtn.isNotEmpty() && cancelBtn == "以后再说") {
                            button1 = confirmBtn
                            button2 = cancelBtn
                        } else {
                            button1 = cancelBtn
                            button2 = confirmBtn
                        }

                        // Only "2" sets the listener, so its presence is what marks an update as
                        // forced.
                        if ("2" == isForceUpdate) {
                            forceUpdateListener = object : ForceUpdateListener {
                                override fun onShouldForceUpdate() {
                                    context.finish()
                                }
                            }
                        }
                    }

                    // Earlier missions are cancelled before the new builder is queued.
                    UpDateUtils.cancelAllMission()
                    UpdateVersionService.enqueueWork(builder)

                } else {
                    if (type == 2) {
                        ToastUtil.showToast("当前是最新版本")
                    }
                }
            }
        }
    }

    override fun onError(result: Result<UpDateBean>) {
        ToastUtil.showToast(result.message)
    }

}
