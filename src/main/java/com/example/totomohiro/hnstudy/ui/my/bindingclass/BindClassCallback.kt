/*
 * Handles the reply to the bind request for BinDingClassPresenter. It holds the request inputs so
 * that a failed bind can be logged together with what was sent.
 */
package com.example.totomohiro.hnstudy.ui.my.bindingclass

import androidx.appcompat.app.AppCompatActivity
import com.yz.base.util.KLog
import com.yz.base.util.ToastUtil
import com.yz.net.bean.Result
import com.yz.net.callback.HttpCallback
import org.json.JSONObject

/**
 * Reply of the bind request: success tells the view, if still attached, that binding worked; an
 * error logs the sent data and toasts the message.
 */
class BindClassCallback(
    private val activity: AppCompatActivity,
    private val studentName: String,
    private val idCard: String,
    private val tempMajor: String,
    private val json: JSONObject,
    private val mPresenter: BinDingClassPresenter
) : HttpCallback<String>() {

    override fun onSuccess(result: Result<String>) {
        // view() may be null once the screen has detached; the safe call then drops the success
        // silently.
        mPresenter.view()?.bindSuccess()
    }

    override fun onError(result: Result<String>) {
        KLog.eLog("绑定失败 $studentName $idCard $tempMajor $json " + result.message)
        // A closing screen gets no toast; the failure stays in the log only.
        if (!activity.isFinishing) ToastUtil.showToast(result.message)
    }
}
