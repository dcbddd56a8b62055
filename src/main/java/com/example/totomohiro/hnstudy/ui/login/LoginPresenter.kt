/*
 * Logs a user in through an auth server by account and password (type 1) or by mobile number and
 * SMS code (type 2), and requests SMS login codes. login validates the input, builds a form body,
 * and posts it with postAuth. When the response carries a non-empty access token, the token data
 * and phone number go to shared preferences, user info is loaded, an event is broadcast and the
 * view is told it succeeded. Validation failures and server failures both reach the view through
 * onLoginError.
 */
package com.example.totomohiro.hnstudy.ui.login

import com.example.totomohiro.hnstudy.utils.UserUtils
import com.yz.base.mvp.BasePresenterImpl
import com.yz.base.util.SpUtil
import com.yz.base.util.ToastUtil
import com.yz.net.HttpRequest
import com.yz.net.bean.LoginBean
import com.yz.net.bean.Result
import com.yz.net.bean.event.EventBean
import com.yz.net.callback.HttpCallback
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class LoginPresenter : BasePresenterImpl<LoginContract.View>(), LoginContract.Presenter {
    /**
     * The first when only checks the phone for type 1 or 2. Its emptiness is checked before spaces
     * are stripped, so an input of only spaces passes here and becomes an empty string further on.
     */
    override fun login(type: Int, phone: String, code: String) {
        var mPhone = phone
        when (type) {
            1 -> if (mPhone.isEmpty()) {
                mView?.onLoginError("请输入账号")
                return
            }
            2 -> if (mPhone.isEmpty()) {
                mView?.onLoginError("请输入手机号码")
                return
            }
        }
        // path and body are filled only by the second when. For any other type neither branch
        // runs, so the request goes out with an empty path and a body holding only scope.
        var path = ""
        val body = HashMap<String, String>()
        body["scope"] = "read"
        if (mPhone.contains(" ")) {
            // Only space characters are removed: "138 0013 8000" becomes "13800138000", while tabs
            // stay.
            mPhone = mPhone.replace(Regex(" "), "")
        }
        when (type) {
            1 -> {
                if (code.isEmpty()) {
                    mView?.onLoginError("请输入密码")
                    return
                }
                body["grant_type"] = "password"
                body["username"] = mPhone
                // The password is checked for emptiness before its spaces are stripped, in the
                // same way as the phone.
                var plainCode = code
                if (code.contains(" ")) {
                    plainCode = code.replace(Regex(" "), "")
                }
                body["password"] = plainCode
                path = "https://service.campus.example/haip-auth-server/oauth/token"
            }
            2 -> {
                if (code.isEmpty()) {
                    mView?.onLoginError("请输入验证码")
                    return
                }
                body["grant_type"] = "mobile"
                body["mobile"] = mPhone
                var plainCode = code
                if (code.contains(" ")) {
                    plainCode = code.replace(Regex(" "), "")
                }
                body["mobileCode"] = plainCode
                path = "https://service.campus.example/haip-auth-server/sms-login"
            }
        }
        HttpRequest.getRequest().postAuth(path, body, object : HttpCallback<LoginBean>() {
            override fun onSuccess(result: Result<LoginBean>) {
                val loginBean = result.data
                // A response without data counts as a failure, and the server's message is shown.
                if (loginBean == null) {
                    mView?.onLoginError(result.message)
                    return
                }
                val token = loginBean.access_token
                if (token.isNotEmpty()) {
                    // The same phone value is written under both "mobile" and "phone". token_type
                    // gets a trailing space, so "bearer" is stored as "bearer ".
                    SpUtil.user.edit()
                            .putString("token", token)
                            .putString("refresh_token", loginBean.refresh_token)
                            .putString("token_type", "${loginBean.token_type} ")
                            .putString("mobile", mPhone)
                            .putString("phone", mPhone)
                            .apply()
                    // The phone is also saved in the separate "phone" preferences.
                    SpUtil.getEditor("phone")
                            .putString("phone", mPhone)
                            .apply()
                    UserUtils.getUserInfo()
                    ToastUtil.showToast("登录成功")
                    HttpRequest.getRequest().postJson(
                            "https://service.campus.example/haip-biz/user-student/is-bind",
                            JSONObject(),
                            object : HttpCallback<Any>() {
                                override fun onSuccess(result: Result<Any>) {
                                }

                                override fun onError(result: Result<Any>) {
                                }
                            })
                    // EventBean(1) is posted before the view gets onLoginSuccess.
                    EventBus.getDefault().post(EventBean(1))
                    mView?.onLoginSuccess()
                } else {
                    // A response whose token is empty is reported with the server's message, and
                    // nothing is stored.
                    mView?.onLoginError(result.message)
                }
            }

            override fun onError(result: Result<LoginBean>) {
                mView?.onLoginError(result.message)
            }
        })
    }

    /**
     * The phone is sent as the "mobile" JSON field. The callbacks never notify the view, so a
     * failed send is not reported.
     */
    override fun sendVerificationCode(phone: String?) {
        val map = HashMap<String, Any?>()
        map["mobile"] = phone
        val json = JSONObject(map)
        HttpRequest.getRequest().postJson(
                "https://service.campus.example/haip-auth-server/sms/send-login-code",
                json,
                object : HttpCallback<Any>() {
                    override fun onSuccess(result: Result<Any>) {
                    }

                    override fun onError(result: Result<Any>) {
                    }
                })
    }
}
