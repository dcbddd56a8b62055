/*
 * Entry points of the update flow: inspectUpDate posts the app type to the version URL and hands
 * the answer, the current version name and the check type to InspectUpDateCallback. sendEventBus
 * broadcasts update events that carry no data. cancelAllMission stops UpdateVersionService.
 */
package com.yz.update

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.yz.base.ContextHolder
import com.yz.net.HttpRequest
import com.yz.net.config.Urls
import com.yz.update.ui.UpdateVersionService
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

object UpDateUtils {

    /**
     * 检测新版本：type 1 自动检测（已是最新时不提示），2 用户手动检测（两种结果都提示）
     */
    @JvmStatic
    fun inspectUpDate(appType: String, activity: AppCompatActivity, type: Int, versionName: String?) {
        // The request is asynchronous, so the result arrives later through the callback, not as a
        // return value.
        HttpRequest.getRequest().postJson(
            Urls.UPVERSION,
            JSONObject().put("appType", appType),
            InspectUpDateCallback(versionName, type, activity)
        )
    }

    /**
     * 发送不带数据的更新事件（149 下载成功，150 下载失败）
     */
    @JvmStatic
    fun sendEventBus(updateEventType: Int) {
        // Data is always null, so this fits only 149 and 150; 147 and 148 need their payload.
        EventBus.getDefault().post(UpdateEvent<Any>(null, updateEventType))
    }

    /**
     * 结束正在进行的更新：停止更新服务（其下载随之取消）
     */
    @JvmStatic
    fun cancelAllMission() {
        // Uses the application context, so the call works without an activity.
        val context = ContextHolder.applicationContext
        context.stopService(Intent(context, UpdateVersionService::class.java))
    }
}
