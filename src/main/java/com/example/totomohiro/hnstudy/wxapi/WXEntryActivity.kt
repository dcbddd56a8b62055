/*
 * Receives WeChat OpenSDK callbacks in an activity that has no layout or title of its own.
 * initView creates the IWXAPI and passes the launching intent to it, with this activity as the
 * event handler. The SDK then calls onReq or onResp, and both of them end by calling finish(), so
 * the screen lasts for one callback. onNewIntent sends a later intent through the same api, which
 * is only set once initView has run.
 */
package com.example.totomohiro.hnstudy.wxapi

import android.content.Intent
import android.os.Bundle
import com.example.totomohiro.hnstudy.R
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessWebview
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.yz.base.BaseActivity
import com.yz.base.util.KLog
import java.util.Locale

/**
 * 微信回调
 */

class WXEntryActivity : BaseActivity(), IWXAPIEventHandler {
    /**
     * Null until initView runs; the safe calls below skip handling while it is still unset.
     */
    private var api: IWXAPI? = null

    override fun getLayoutRes(): Int {
        // Android never assigns 0 as a resource id, so 0 here means no layout resource.
        return 0
    }
    override fun setTitle(): String? {
        return null
    }

    override fun initData() {

    }

    override fun initView(savedInstanceState: Bundle?) {
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false)
        try {
            // handleIntent reads the intent's extras and calls onReq or onResp on this handler;
            // any exception is only logged, so a bad intent does not crash the activity.
            api?.handleIntent(intent, this)
        } catch (e: Exception) {
            KLog.eLog(e)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent makes later getIntent calls return the newest callback and
        // not the first one.
        setIntent(intent)
        api?.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq) {
        KLog.dLog(req.type.toString())
        // Requests are only logged by type and then the activity closes.
        finish()

    }


    override fun onResp(resp: BaseResp) {
        val result: Int
        // Maps the SDK result code to a message resource; for example, ERR_USER_CANCEL maps to
        // errcode_cancel, and any code not listed maps to errcode_unknown.
        when (resp.errCode) {
            BaseResp.ErrCode.ERR_OK -> result = R.string.errcode_success
            BaseResp.ErrCode.ERR_USER_CANCEL -> result = R.string.errcode_cancel
            BaseResp.ErrCode.ERR_AUTH_DENIED -> result = R.string.errcode_deny
            BaseResp.ErrCode.ERR_UNSUPPORT -> result = R.string.errcode_unsupported
            else -> result = R.string.errcode_unknown
        }
        KLog.eLog(getString(result) + ", type=" + resp.type)

        // Each cast below holds only because resp.type names the matching Resp subclass.
        if (resp.type == ConstantsAPI.COMMAND_SUBSCRIBE_MESSAGE) {
            val subscribeResp = resp as SubscribeMessage.Resp
            val text = String.format(
                    Locale.getDefault(), "openid=%s\ntemplate_id=%s\nscene=%d\naction=%s\nreserved=%s",
                    subscribeResp.openId,
                    subscribeResp.templateID,
                    subscribeResp.scene,
                    subscribeResp.action,
                    subscribeResp.reserved
            )
            KLog.eLog(text)
        }

        if (resp.type == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            val launchMiniProgramResp = resp as WXLaunchMiniProgram.Resp

            val text = String.format("openid=%s\nextMsg=%s\nerrStr=%s", launchMiniProgramResp.openId, launchMiniProgramResp.extMsg, launchMiniProgramResp.errStr)
            KLog.eLog(text)
        }

        if (resp.type == ConstantsAPI.COMMAND_OPEN_BUSINESS_VIEW) {
            val businessViewResp = resp as WXOpenBusinessView.Resp
            val text = String.format("openid=%s\nextMsg=%s\nerrStr=%s\nbusinessType=%s",
                    businessViewResp.openId,
                    businessViewResp.extMsg,
                    businessViewResp.errStr,
                    businessViewResp.businessType)
            KLog.eLog(text)
        }

        if (resp.type == ConstantsAPI.COMMAND_OPEN_BUSINESS_WEBVIEW) {
            val webviewResp = resp as WXOpenBusinessWebview.Resp
            // businessType and errCode are formatted as integers with %d, using the default
            // locale.
            val text = String.format(Locale.getDefault(),"businessType=%d\nresultInfo=%s\nret=%d",
                    webviewResp.businessType,
                    webviewResp.resultInfo,
                    webviewResp.errCode)
            KLog.eLog(text)
        }

        // The activity closes after logging, whether the result succeeded or failed.
        finish()
    }
}
