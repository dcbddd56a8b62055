/*
 * Sends the password-change request and, once the server accepts it, tells the view and asks the
 * server to drop the token for the saved phone number. modifyPwd posts the three fields as JSON.
 * On success it shows a toast, calls delToken and then calls the view's onSuccess. On failure it
 * only shows the server's message, so the screen stays open.
 */
package com.example.totomohiro.hnstudy.ui.my.setting.security.modify.pwd

import com.yz.base.mvp.BasePresenterImpl
import com.yz.base.util.SpUtil
import com.yz.base.util.ToastUtil
import com.yz.net.HttpRequest
import com.yz.net.bean.Result
import com.yz.net.callback.HttpCallback

import org.json.JSONObject

class PasswordModifyPresenter: BasePresenterImpl<PasswordModifyContract.View>(), PasswordModifyContract.Presenter {

    override fun modifyPwd(oldPassword: String, password: String, password1: String) {
        val jsonObject = JSONObject(
            mapOf(
                "oldPassword" to oldPassword,
                "password" to password,
                "password1" to password1
            )
        )
        HttpRequest.request.postJson(
            "https://service.vendor.example/haip-auth-server/oapi/update-password",
            jsonObject,
            object : HttpCallback<String>() {
                override fun onSuccess(result: Result<String>) {
                    ToastUtil.showToast("修改成功")
                    delToken()
                    mView?.onSuccess()
                }

                override fun onError(result: Result<String>) {
                    ToastUtil.showToast(result.message)
                }
            }
        )
    }

    /**
     * Reads the phone stored under key "phone" in the "phone" preferences and strips its spaces,
     * so "12 34" is sent as "1234"; when nothing is stored, the empty default is sent. The post
     * passes no callback, so its result is never reported.
     */
    override fun delToken() {
        val sp = SpUtil.getSp("phone")
        var phone = sp.getString("phone", "")
        if (!phone.isNullOrEmpty() && phone.contains(" ")) {
            phone = phone.replace(" ", "")
        }
        val jsonObject = JSONObject(
            mapOf(
                "clientId" to "frontend-client2",
                "mobile" to phone,
            )
        )
        HttpRequest.request.postJson(
            "https://service.vendor.example/haip-auth-server/oapi/delToken",
            jsonObject,
            null
        )
    }
}
