/*
 * Fetches the signed-in user's profile, reports the push platform and daily logins, and posts
 * error reports, all through HttpRequest. getUserInfo starts the profile request and then the
 * lookup by mobile. When that lookup succeeds, it stores xyUserId in the "user" preferences and
 * then calls updatePlatform with "login". insertLoginLog and errorSave build the same kind of
 * detailName/detailValue arrays from shared cached device properties: manufacturer, model, and
 * external-storage capacity and free space. The private fields are caches that are filled on first
 * use and then reused by every later call.
 */
package com.example.totomohiro.hnstudy.utils

import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.text.format.Formatter

import cn.jpush.android.api.JPushInterface

import com.yz.base.ContextHolder
import com.yz.base.util.BaseUtil
import com.yz.base.util.DateTimeUtils
import com.yz.base.util.KLog
import com.yz.base.util.SpUtil
import com.yz.net.HttpRequest
import com.yz.net.bean.Result
import com.yz.net.bean.user.Users
import com.yz.net.callback.HttpCallback

import kotlin.jvm.JvmStatic

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object UserUtils {
    /**
     * Created on first read of statFsInstance and reused afterwards. StatFs takes its figures when
     * it is constructed, so remainingMemory reports the free space as of that first access.
     */
    private var statFs: StatFs? = null
    /**
     * These stay null until deviceModel or deviceManufacturer first copies the value from Build.
     */
    private var model: String? = null
    private var manufacturer: String? = null

    private val statFsInstance: StatFs?
        get() {
            if (statFs == null) {
                statFs = StatFs(Environment.getExternalStorageDirectory().path)
            }
            return statFs
        }

    /**
     * The mobile lookup is started right after the profile request, not from UserInfoCallback, so
     * it does not depend on the profile result.
     */
    fun getUserInfo() {
            HttpRequest.getRequest().get("https://service.school.example/haip-auth-server/oapi/user-detail", null, UserInfoCallback())
            selectUsersByMobile()
        }

    private fun selectUsersByMobile() {
        // On success, xyUserId is stored as a Long and then the login platform is reported. On
        // error, nothing is stored or reported.
        HttpRequest.getRequest().postJson("https://service.school.example/haip-activity/users/selectUsersByMobile", JSONObject(), object : HttpCallback<Users>() {
            override fun onSuccess(result: Result<Users>) {
                result.data?.run {
                    xyUserId?.run {
                        try {
                            // xyUserId arrives as a string, and a non-numeric value such as "abc"
                            // stores 0 instead. If data or xyUserId is null, the stored value is
                            // left as it was, but updatePlatform still runs.
                            SpUtil.getEditor("user").putLong("xyUserId", java.lang.Long.parseLong(this)).apply()
                        } catch (e: NumberFormatException) {
                            SpUtil.getEditor("user").putLong("xyUserId", 0).apply()
                        }
                    }
                }
                updatePlatform("login")
            }

            override fun onError(result: Result<Users>) =
                    Unit
        })
    }

    /**
     * The platform is always sent as android. The JPush registration ID is sent only while
     * SpUtil.isLogin is true; otherwise, or when the ID is null, an empty string is sent.
     */
    fun updatePlatform(type: String) {
        HttpRequest.getRequest().postMap(
                "https://service.school.example/haip-biz/user-student/updatePlatform",
                mutableMapOf("type" to type, "registrationId" to if (SpUtil.isLogin) JPushInterface.getRegistrationID(ContextHolder.applicationContext)
                        ?: "" else "", "platform" to "android"),
                null
        )
    }

    /**
     * Sends at most one login log per calendar day by comparing today's date, formatted
     * yyyy-MM-dd, with login_date in the user preferences.
     */
    fun insertLoginLog() {
        try {
            val date: String = DateTimeUtils.dateToTime("yyyy-MM-dd")
            val loginDate = SpUtil.user.getString("login_date", null)
            if (loginDate != null && loginDate == date) return
            // The date is stored before the post, so any later call on the same day returns early
            // whatever the request's outcome.
            SpUtil.getEditor("user").putString("login_date", date).apply()
            HttpRequest.getRequest().postJson(
                    "https://service.school.example/haip-biz/userLoginLog/insert",
                    JSONObject()
                            .put("terminalType", "Android")
                            .put("remark", JSONArray()
                                    .put(JSONObject().put("detailName", "手机品牌").put("detailValue", deviceManufacturer))
                                    .put(JSONObject().put("detailName", "手机型号").put("detailValue", deviceModel))
                                    .put(JSONObject().put("detailName", "最大内存").put("detailValue", maxMemory))
                                    .put(JSONObject().put("detailName", "可用内存").put("detailValue", remainingMemory))
                                    .put(JSONObject().put("detailName", "操作平台").put("detailValue", "安卓"))
                            ),
                    null
            )
        } catch (e: Exception) {
            // Any failure, whether from formatting the date or from building the JSON, is only
            // logged, and no request is sent.
            KLog.eLog(e)
        }
    }

    /**
     * Builds a detailInfo array of name/value pairs plus top-level user fields, which are read
     * from the user preferences and default to empty strings. The post happens even after a
     * JSONException; in that case json holds only what was added before the throw.
     */
    fun errorSave(exceptionType: Int, courseName: String?, videoName: String?, exceptionInfo: String?, currentPositionWhenPlaying: Long) {
        val user: SharedPreferences = SpUtil.user
        val json = JSONObject()
        try {
            val detailInfo = JSONArray()
            courseName?.run {
                detailInfo.put(JSONObject().put("detailName", "课程名字").put("detailValue", this))
            }
            videoName?.run {
                detailInfo.put(JSONObject().put("detailName", "视频名字").put("detailValue", this))
            }
            // -9999 means there is no playback position. Any other value, including 0, is
            // reported.
            if (currentPositionWhenPlaying != -9999L) {
                detailInfo.put(JSONObject().put("detailName", "当前播放时间").put("detailValue", currentPositionWhenPlaying))
            }
            detailInfo.put(JSONObject().put("detailName", "当前版本").put("detailValue", Utils.versionName))
                    .put(JSONObject().put("detailName", "手机品牌").put("detailValue", deviceManufacturer))
                    .put(JSONObject().put("detailName", "手机型号").put("detailValue", deviceModel))
                    .put(JSONObject().put("detailName", "最大内存").put("detailValue", maxMemory))
                    .put(JSONObject().put("detailName", "可用内存").put("detailValue", remainingMemory))
                    .put(JSONObject().put("detailName", "操作平台").put("detailValue", "安卓"))
                    .put(JSONObject().put("detailName", "异常来源").put("detailValue", "前台"))
                    .put(JSONObject().put("detailName", "异常信息").put("detailValue", exceptionInfo))
                    .put(JSONObject().put("detailName", "网络环境").put("detailValue", netType))
            // 填写主体信息
            json.put("detailInfo", detailInfo)
                    .put("exceptionType", exceptionType)
                    .put("userId", user.getString("userId", ""))
                    .put("appId", 1)
                    .put("studentName", user.getString("name", ""))
                    .put("phoneNum", user.getString("mobile", ""))
                    .put("className", user.getString("className", ""))
        } catch (e: JSONException) {
            KLog.eLog(e)
        }
        HttpRequest.getRequest().postJson("https://exc.school.example/platform/exceptionInfo/save", json, null)
    }

    // -9999 表示没有播放进度
    @JvmStatic
    fun errorSave(exceptionType: Int, exceptionInfo: String?) = errorSave(exceptionType, null, null, exceptionInfo, -9999)

    private val deviceManufacturer: String?
        get() {
            if (manufacturer == null) {
                manufacturer = Build.MANUFACTURER
            }
            return manufacturer
        }

    private val deviceModel: String?
        get() {
            if (model == null) {
                model = Build.MODEL
            }
            return model
        }

    /**
     * Total size is blockSize times blockCount, and blockSize is widened to Long first so the
     * product cannot overflow Int. For example, 4096-byte blocks times 1,000,000 blocks gives
     * 4,096,000,000 bytes before formatting. A null StatFs turns both factors into 0.
     */
    private val maxMemory: String
        get() = Formatter.formatFileSize(ContextHolder.applicationContext, (statFsInstance?.blockSize?.toLong()
                ?: 0L) * (statFsInstance?.blockCount ?: 0))

    /**
     * Uses the same product as maxMemory, but with availableBlocks, the blocks usable by the app.
     */
    private val remainingMemory: String
        get() = Formatter.formatFileSize(ContextHolder.applicationContext, (statFsInstance?.blockSize?.toLong()
                ?: 0L) * (statFsInstance?.availableBlocks ?: 0))

    /**
     * Returns one of three fixed labels: disconnected, wifi, or mobile network. The BaseUtil check
     * runs first, and a null active network also gives the disconnected label.
     */
    private val netType: String
        get() {
            if (BaseUtil.networkIsNotConnected()) {
                return "网络异常"
            }
            val manager: ConnectivityManager = ContextHolder.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val info: NetworkInfo? = manager.activeNetworkInfo
            return info?.run { if (type == ConnectivityManager.TYPE_WIFI) "wifi" else "移动网络" } ?: "网络异常"
        }
}
