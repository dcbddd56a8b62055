/*
 * Posts the two account-deletion requests as JSON and passes each outcome to the view. sendCode
 * sends the phone under key mobile and maps success to onSendCodeSuccess. removeAccount sends the
 * code as mobileCode and maps success to onRemoveSuccess. Both send failures to the view's onError
 * with the server message. Every mView call is null-safe, so a reply that arrives while mView is
 * null is dropped.
 */
package com.example.totomohiro.hnstudy.ui.my.setting.security.remove

import com.yz.base.mvp.BasePresenterImpl
import com.yz.net.HttpRequest
import com.yz.net.bean.Result
import com.yz.net.callback.HttpCallback

import org.json.JSONObject

class RemoveAccountPresenter : BasePresenterImpl<RemoveAccountContract.View>(),
    RemoveAccountContract.Presenter {

    override fun sendCode(phoneNumber: String) {
        val jsonObject = JSONObject(
            mapOf(
                "mobile" to phoneNumber,
            )
        )
        HttpRequest.request.postJson("https://service.vendor.example/haip-auth-server/sms/send-removeaccount-code", jsonObject, object : HttpCallback<String>() {
            override fun onSuccess(result: Result<String>) {
                mView?.onSendCodeSuccess()
            }

            override fun onError(result: Result<String>) {
                mView?.onError(result.message)
            }
        })
    }

    /**
     * account carries the phone number typed on the removal screen, not a separate account name.
     */
    override fun removeAccount(account: String, mobileCode: String) {
        val jsonObject = JSONObject(
            mapOf(
                "account" to account,
                "mobileCode" to mobileCode,
            )
        )
        HttpRequest.request.postJson("https://service.vendor.example/haip-auth-server/oapi/remove-account", jsonObject, object : HttpCallback<String>() {
            override fun onSuccess(result: Result<String>) {
                mView?.onRemoveSuccess()
            }

            override fun onError(result: Result<String>) {
                mView?.onError(result.message)
            }
        })
    }
}
