/*
 * Entry screen that waits 100 ms on the main thread, then routes on the "setting" preferences. A
 * first launch shows an agreement dialog, a logged-in user goes to MainActivity, and anyone else
 * goes to Utils.goHome. Only the logged-in path reads push data from the launching intent.
 * getJPushContent pulls the notification extras, and handleJPushExtra parses a nested "json"
 * string into a Notice for Utils.dealNotice. handleOpenClick parses a message payload, logs it,
 * reports the open to JPush and passes its n_extras to the same handleJPushExtra.
 */
package com.example.totomohiro.hnstudy.ui.launch

import android.os.Bundle
import androidx.annotation.LayoutRes
import androidx.core.os.bundleOf
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.dialog.AgreementDialog
import com.example.totomohiro.hnstudy.ui.main.MainActivity
import com.example.totomohiro.hnstudy.ui.web.WebViewActivity
import com.example.totomohiro.hnstudy.utils.Utils
import com.yz.base.BaseActivity
import com.yz.base.util.GsonUtil
import com.yz.base.util.KLog
import com.yz.base.util.SpUtil
import com.yz.net.bean.notice.Notice
import cn.jpush.android.api.JPushInterface
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

class LaunchActivity(@LayoutRes private val layoutRes: Int = R.layout.activity_launch) : BaseActivity() {

    override fun getLayoutRes() = layoutRes

    override fun initView(bundle: Bundle?) {
        // Runs on Dispatchers.Main so the dialog and startActivity calls happen on the UI thread,
        // while delay suspends without blocking it.
        GlobalScope.launch(Dispatchers.Main) {
            //延时100毫秒跳转
            delay(100)
            val sp = SpUtil.getSp("setting")
            //第一次打开
            if(sp.getBoolean("FIRST", true)){
                AgreementDialog(activity, object : AgreementDialog.Listener{
                    override fun goAgreement() {
                        startActivity(bundleOf("url" to "https://user.vendor.example/agreement"), WebViewActivity::class.java)
                    }
                    override fun goPrivacyPolicy() {
                        startActivity(bundleOf("url" to "https://user.vendor.example/privacyPolicy"), WebViewActivity::class.java)
                    }
                    // Clearing FIRST means the next launch skips the dialog, and this launch goes
                    // on to the onboarding pages.
                    override fun confirm() {
                        sp.edit().putBoolean("FIRST", false).apply()
                        startActivity(FirstOpenActivity::class.java)
                        finish()
                    }
                    // FIRST stays true, so the dialog appears again on the next launch.
                    override fun cancel() {
                        sp.edit().putBoolean("FIRST", true).apply()
                        finish()
                    }
                }).show()
            }
            //之前登陆
            else if (SpUtil.isLogin()){
                startActivity(MainActivity::class.java)
                // Push handling is reached only here, after a stored login, using the intent that
                // started this activity.
                getJPushContent()
                finish()
            }
            //没登陆过 需要登陆
            else{
                Utils.goHome(this@LaunchActivity)
            }
        }
    }

    override fun initData() {}

    override fun setTitle(): Nothing? = null

    private var hasPush = false

    // 解析用户点开推送消息的 json 数据
    private fun getJPushContent() {
        // 获取 intent 里的信息
        if (intent != null) {
            // All three stay null when the intent has no extras; a null extra is then only logged
            // by handleJPushExtra.
            var title: String? = null
            var alert: String? = null
            var extra: String? = null
            val intentContent = intent.extras
            if (intentContent != null) {
                title = intentContent.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE")
                alert = intentContent.getString("cn.jpush.android.ALERT")
                extra = intentContent.getString("cn.jpush.android.NOTIFIACATION_ACTION_EXTRA")
            } else {
                KLog.eLog("bundle=null")
            }
            KLog.eLog("Title : $title  Content : $alert")
            KLog.eLog("extra:$extra")
            handleJPushExtra(extra)
            handleOpenClick()
        } else {
            KLog.eLog("intent=null")
        }
    }

    /**
     * Expects a JSON object whose "json" field holds another JSON string, e.g. {"json":"{...}"}.
     * optString returns "" for a missing field, so the empty check covers it. Malformed JSON and
     * mapping failures are caught and logged.
     */
    private fun handleJPushExtra(extra: String?){
        if(extra.isNullOrEmpty()){
            KLog.eLog("extra=null")
        }else{
            try {
                val json = JSONObject(extra).optString("json")
                if (json.isNullOrEmpty()) {
                    KLog.eLog("json=null")
                } else {
                    KLog.jsonLog(json, "push")
                    Utils.dealNotice(GsonUtil.jsonToBean(json, Notice::class.java), activity)
                    hasPush = true
                }
            }catch (e: Exception) {
                KLog.eLog(e)
            }
        }
    }

    private fun handleOpenClick(){
        // The intent's data URI is tried first, and the "JMessageExtra" extra only when the data
        // is missing or empty.
        var msgContent: String? =
            if (intent.data != null) {
                intent.data.toString()
            } else null

        if (msgContent.isNullOrEmpty() && intent.extras != null) {
            val bundle = intent.extras
            msgContent = bundle?.getString("JMessageExtra")
        }

        KLog.eLog("msg content is $msgContent")

        if (msgContent.isNullOrEmpty())
            return

        val res = java.lang.StringBuilder()
        try {
            // Non-JSON content throws JSONException, which is caught below, so nothing is
            // reported.
            val jsonObject = JSONObject(msgContent)
            //获取附加字段

            val msgId = jsonObject.optString("msg_id")
            // optInt yields 0 when rom_type is absent, and 0 or any unlisted value falls to the
            // "jpush" label.
            val romType = jsonObject.optInt("rom_type")
            val extras = jsonObject.optString("n_extras")

            res.append("msgId:").append(msgId)
                .append("\ntitle:").append(jsonObject.optString("n_title"))
                .append("\ncontent:").append(jsonObject.optString("n_content"))
                .append("\nextras:").append(extras)
                .append("\nplatform:")

            // The platform label only goes into the log line; the raw romType is what gets
            // reported.
            when (romType){
                1 -> res.append("xiaomi")
                2 -> res.append("huawei")
                3 -> res.append("meizu")
                4 -> res.append("oppo")
                5 -> res.append("vivo")
                6 -> res.append("asus")
                8 -> res.append("fcm")
                else -> res.append("jpush")
            }
            KLog.eLog(res.toString())

            //上报点击事件
            JPushInterface.reportNotificationOpened(activity, msgId, romType.toByte(), msgContent)

            // n_extras is treated like the notification extra, so it yields a Notice only if it
            // carries its own "json" field.
            handleJPushExtra(extras)


        } catch (e: JSONException) {
            KLog.eLog(e)
        }
    }
}
