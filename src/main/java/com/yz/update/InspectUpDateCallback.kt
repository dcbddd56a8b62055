/*
 * Decides from a server reply whether to offer an app update. A blank or "0" isBlack, or a blank
 * version, ends the check silently. Otherwise both version strings are split on dots and compared
 * number by number. When the server's version is newer, a DownloadApkBuilder is filled from the
 * reply and handed to UpdateVersionService after earlier download missions are cancelled. Type 2
 * also toasts the result either way.
 */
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
            // This return also skips the type 2 toasts, so the caller gets no feedback here.
            if (isBlack.isEmpty() || "0" == isBlack) {
                return
            }
            if (version.isNotBlank() && version.isNotEmpty()) {
                var upVer = listOf(0)
                var curVer = listOf(0)
                try {
                    // Compared part by part as numbers, so "2.10.0" is newer than "2.9.3". If
                    // parsing fails, the value stays 0.
                    upVer = version.split(".").map { it.trim().toInt() }
                    if (versionName != null) {
                        curVer = versionName.split(".").map { it.trim().toInt() }
                    }
                } catch (e: Exception) {
                    KLog.eLog(e)
                }

                KLog.eLog("upVer= $upVer,curVer= $curVer")
                // Example: upVer [2,10,0] and curVer [2,9,3] are equal at index 0 and differ by 1
                // at index 1, so an update is offered.
                if (isNewer(upVer, curVer)) {
                    if (type == 2) {
                        ToastUtil.showToast("当前不是最新版本")
                    }
                    // 弹出更新框
                    val builder = DownloadApkBuilder().apply {

                        downloadUrl = url
                        title = updateTitle
                        content = updateDescription

                        // When the cancel label is exactly "以后再说", it goes to button2 and confirm
                        // to button1; any other label swaps them.
                        if (cancelBtn.isNotEmpty() && cancelBtn == "以后再说") {
                            button1 = confirmBtn
                            button2 = cancelBtn
                        } else {
                            button1 = cancelBtn
                            button2 = confirmBtn
                        }

                        // Only "2" makes the update forced; the listener then finishes the
                        // activity that ran the check.
                        if ("2" == isForceUpdate) {
                            forceUpdateListener = object : ForceUpdateListener {
                                override fun onShouldForceUpdate() {
                                    context.finish()
                                }
                            }
                        }
                    }

                    // Cancelling first leaves only this builder's download running.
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

    private fun isNewer(upVer: List<Int>, curVer: List<Int>): Boolean {
        for (i in 0 until maxOf(upVer.size, curVer.size)) {
            // A missing part counts as 0, so [1,2] against [1,2,0] gives no difference and returns
            // false.
            val diff = upVer.getOrElse(i) { 0 } - curVer.getOrElse(i) { 0 }
            if (diff != 0) return diff > 0
        }
        return false
    }

}
