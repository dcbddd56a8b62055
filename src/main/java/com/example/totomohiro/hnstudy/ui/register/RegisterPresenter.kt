/*
 * Runs the register, verification-code, password-reset and login requests for the register view,
 * sending them through HttpRequest and reporting back through mView or toasts. Registration is a
 * chain: the SMS code is checked first, the account is created only after that check succeeds, and
 * login is called only after the account is created, using the same mobile and password. Login
 * saves the returned tokens and the phone number in shared preferences, loads user info, starts an
 * is-bind request, posts EventBean(1) on the default EventBus and notifies the view. All view
 * calls go through mView?, so nothing is reported while mView is null.
 */
package com.example.totomohiro.hnstudy.ui.register

import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.utils.UserUtils
import com.yz.base.mvp.BasePresenterImpl
import com.yz.base.util.BaseUtil
import com.yz.base.util.SpUtil
import com.yz.base.util.ToastUtil
import com.yz.net.HttpRequest
import com.yz.net.bean.LoginBean
import com.yz.net.bean.Result
import com.yz.net.bean.event.EventBean
import com.yz.net.callback.HttpCallback
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class RegisterPresenter : BasePresenterImpl<RegisterContract.View>(), RegisterContract.Presenter {
    override fun register(userName: String, mobile: String, password: String, code: String) {
        val map = mapOf(
            "mobile" to mobile,
            "mobileCode" to code
        )
        // Any failure here ends the flow before the register request is made, so no account is
        // created with an unchecked code.
        HttpRequest.getRequest().postJson("https://api.example/haip-auth-server/sms/verify-code", JSONObject(map), object : HttpCallback<String>() {
            override fun onSuccess(result: Result<String>) {
                // The account name sent is the mobile number. Spaces are stripped from the
                // password, as login strips them.
                val map = mapOf(
                    "username" to mobile,
                    "password" to password.replace(" ", ""),
                    "mobile" to mobile,
                    "platform" to "android"
                )
                // This request is nested in the verify callback, so it runs only after the code
                // check has succeeded.
                HttpRequest.getRequest().postJson("https://api.example/haip-auth-server/register", JSONObject(map), object : HttpCallback<String>() {
                    override fun onSuccess(result: Result<String>) {
                        ToastUtil.showToast(BaseUtil.getResString(R.string.registerSuccess))
                        // Passes the unstripped password, because login removes spaces itself. For
                        // example, "a b" reaches both endpoints as "ab".
                        login(mobile, password)
                    }

                    override fun onError(result: Result<String>) {
                        mView?.onError(result.message)
                    }
                })
            }

            override fun onError(result: Result<String>) {
                mView?.onError(result.message)
            }
        })

    }

    /**
     * Type 1 requests a register code and type 2 a find-password code. Only these two values
     * choose an address.
     */
    override fun sendCode(phone: String, type: Int) {
        var url = ""
        when (type) {
            1 -> url = "https://api.example/haip-auth-server/sms/send-register-code"
            2 -> url = "https://api.example/haip-auth-server/sms/send-find-password-code"
        }


        val params = mapOf(
            "mobile" to phone
        )
        // Both outcomes only show the server message. The view gets no callback either way.
        HttpRequest.getRequest().postJson(url, JSONObject(params), object : HttpCallback<String>() {
            override fun onSuccess(result: Result<String>) {
                ToastUtil.showToast(result.message)
            }

            override fun onError(result: Result<String>) {
                ToastUtil.showToast(result.message)
            }
        })
    }

    /**
     * This is the register-code request sent together with a captchaCode. Its result is only shown
     * as a toast.
     */
    override fun sendRegisterCodeCv(phone: String, captchaCode: String) {
        val map = mapOf("mobile" to phone, "captchaCode" to captchaCode)
        HttpRequest.getRequest().postJson("https://api.example/haip-auth-server/sms/send-register-code-cv", JSONObject(map), object : HttpCallback<String>() {
            override fun onSuccess(result: Result<String>) {
                ToastUtil.showToast(result.message)
            }

            override fun onError(result: Result<String>) {
                ToastUtil.showToast(result.message)
            }
        })
    }

    override fun retrievePwd(phone: String, code: String, password: String) {
        val params = mapOf(
            "mobile" to phone,
            "mobileCode" to code,
            "password" to password.replace(" ", "")
        )
        HttpRequest.getRequest().postJson("https://api.example/haip-auth-server/boss/forgetPwd", JSONObject(params), object : HttpCallback<String>() {
            override fun onSuccess(result: Result<String>) {
                ToastUtil.showToast(result.message)
                // onUpdatePasswordSuccess is called only on success. An error only shows a toast
                // and leaves the view as it is.
                mView?.onUpdatePasswordSuccess()
            }

            override fun onError(result: Result<String>) {
                ToastUtil.showToast(result.message)
            }
        })
    }


    /**
     * phone and code are used as username and password for the OAuth password grant. Spaces are
     * removed from both, so "12 34" becomes "1234".
     */
    override fun login(phone: String, code: String) {
        val map = HashMap<String, String>()
        map["scope"] = "read"
        map["grant_type"] = "password"
        var userName = phone
        if (userName.contains(" ")) {
            userName = userName.replace(" ".toRegex(), "")
        }
        map["username"] = userName
        var password = code
        if (password.contains(" ")) {
            password = password.replace(" ".toRegex(), "")
        }

        map["password"] = password

        // Sent with postAuth rather than postJson, and with the fixed scope "read" and grant_type
        // "password".
        HttpRequest.getRequest().postAuth("https://api.example/haip-auth-server/oauth/token", map, object : HttpCallback<LoginBean>() {
            override fun onSuccess(result: Result<LoginBean>) {
                val response = result.data
                if (response != null) {
                    // Login counts as successful only when data is present and access_token is not
                    // empty. Otherwise the server message goes to the view.
                    if (response.access_token.length > 0) {
                        // token_type is stored with a trailing space, so "bearer" is saved as
                        // "bearer ". The stripped userName is stored under both "mobile" and
                        // "phone".
                        SpUtil.getUser().edit()
                            .putString("token", response.access_token)
                            .putString("refresh_token", response.refresh_token)
                            .putString("token_type", response.token_type + " ")
                            .putString("mobile", userName)
                            .putString("phone", userName)
                            .apply()

                        // The phone is also written to the separate "phone" store, which
                        // ScanCodeActivity reads with SpUtil.getSp("phone").
                        SpUtil.getEditor("phone")
                            .putString("phone", userName)
                            .apply()

                        UserUtils.getUserInfo()
                        ToastUtil.showToast("登录成功")

                        // The is-bind outcome is only shown as a toast. The event and
                        // onLoginSuccess below do not depend on its result.
                        HttpRequest.getRequest().postJson("https://api.example/haip-biz/user-student/is-bind", JSONObject(), object : HttpCallback<String>() {
                            override fun onSuccess(result: Result<String>) {
                                ToastUtil.showToast(result.message)
                            }

                            override fun onError(result: Result<String>) {
                                ToastUtil.showToast(result.message)
                            }

                        })

                        EventBus.getDefault().post(EventBean(1))
                        mView?.onLoginSuccess()
                    } else {
                        mView?.onError(result.message)
                    }
                } else {
                    mView?.onError(result.message)
                }
            }
            override fun onError(result: Result<LoginBean>) {
                mView?.onError(result.message)
            }
        })
    }
}
