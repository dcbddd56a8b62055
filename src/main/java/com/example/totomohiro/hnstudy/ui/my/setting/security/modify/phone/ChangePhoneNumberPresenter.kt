/*
 * Makes the four HTTP POST requests behind the phone-change flow, each with a JSON body built from
 * a map. Every response shows the server's message as a toast, on success and on error alike. Only
 * verifyCode and upDateMobile report back to the view, and only on success; the two code-sending
 * calls never call the view. The mView?. calls do nothing while no view is attached.
 */
package com.example.totomohiro.hnstudy.ui.my.setting.security.modify.phone

import com.yz.base.mvp.BasePresenterImpl
import com.yz.base.util.ToastUtil
import com.yz.net.HttpRequest
import com.yz.net.bean.Result
import com.yz.net.callback.HttpCallback
import org.json.JSONObject

class ChangePhoneNumberPresenter : BasePresenterImpl<ChangePhoneNumberContract.View>(),
    ChangePhoneNumberContract.Presenter {
    /**
     * Requests a code for the currently stored number; the body carries only the mobile field.
     */
    override fun sendCodeOld(mobile: String?) {
        HttpRequest
            .getRequest()
            .postJson(
                "https://service.backend.example/haip-auth-server/sms/send-mmobile-code",
                JSONObject(
                    mapOf(
                        "mobile" to mobile
                    )
                ),
                object : HttpCallback<String>(){
                    override fun onSuccess(result: Result<String>) {
                        ToastUtil.showToast(result.message)
                    }

                    override fun onError(result: Result<String>) {
                        ToastUtil.showToast(result.message)
                    }
                }
            )
    }

    /**
     * On success the view moves to step two; on error only a toast is shown, so the screen stays
     * in step one and the user can retry.
     */
    override fun verifyCode(mobile: String?, mobileCode: String?) {
        HttpRequest
            .getRequest()
            .postJson(
                "https://service.backend.example/haip-auth-server/sms/verify-code",
                JSONObject(
                    mapOf(
                        "mobile" to mobile,
                        "mobileCode" to mobileCode
                    )
                ),
                object : HttpCallback<String>(){
                    override fun onSuccess(result: Result<String>) {
                        ToastUtil.showToast(result.message)
                        mView?.verifyCodeSuccess()
                    }

                    override fun onError(result: Result<String>) {
                        ToastUtil.showToast(result.message)
                    }

                }
            )
    }

    /**
     * Uses a different endpoint from sendCodeOld, though both send only the mobile field.
     */
    override fun sendCodeNew(mobile: String?) {
        HttpRequest
            .getRequest()
            .postJson(
                "https://service.backend.example/haip-auth-server/sms/send-identity-code",
                JSONObject(
                    mapOf(
                        "mobile" to mobile,
                    )
                ),
                object : HttpCallback<String>(){
                    override fun onSuccess(result: Result<String>) {
                        ToastUtil.showToast(result.message)
                    }

                    override fun onError(result: Result<String>) {
                        ToastUtil.showToast(result.message)
                    }
                }
            )
    }

    /**
     * mobile is the new number and oldPhone is sent as the account field, so the server receives
     * both the old and the new number.
     */
    override fun upDateMobile(mobile: String?, mobileCode: String?, oldPhone: String?) {
        HttpRequest
            .getRequest()
            .postJson(
                "https://service.backend.example/haip-auth-server/oapi/update-mobile",
                JSONObject(
                    mapOf(
                        "mobile" to mobile,
                        "mobileCode" to mobileCode,
                        "account" to oldPhone
                    )
                ),
                object : HttpCallback<String>(){
                    override fun onSuccess(result: Result<String>) {
                        ToastUtil.showToast(result.message)
                        // The activity responds to this by going home, so this is the last
                        // callback of the flow.
                        mView?.updateMobileSuccess()
                    }

                    override fun onError(result: Result<String>) {
                        ToastUtil.showToast(result.message)
                    }
                }
            )
    }
}
