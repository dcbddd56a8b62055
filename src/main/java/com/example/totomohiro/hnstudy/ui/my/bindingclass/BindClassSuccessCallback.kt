/*
 * Ends a bind request: success tells the presenter's current view, if any, that binding worked,
 * and failure logs the server message and shows it as a toast.
 */
package com.example.totomohiro.hnstudy.ui.my.bindingclass

import com.yz.base.util.KLog
import com.yz.base.util.ToastUtil
import com.yz.net.bean.Result
import com.yz.net.callback.HttpCallback

class BindClassSuccessCallback(private val mPresenter: BinDingClassPresenter) : HttpCallback<String>() {

    override fun onSuccess(result: Result<String>) {
        mPresenter.view()?.bindSuccess()
    }

    override fun onError(result: Result<String>) {
        val msg = result.message
        KLog.eLog("绑定失败" + msg)
        ToastUtil.showToast(msg)

    }
}
