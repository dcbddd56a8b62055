/*
 * Fetches the logged-in user's bound student record and passes it to the view.
 */
package com.example.totomohiro.hnstudy.ui.main

import com.yz.base.mvp.BasePresenterImpl
import com.yz.base.util.SpUtil
import com.yz.net.HttpRequest
import com.yz.net.bean.Result
import com.yz.net.bean.user.Student
import com.yz.net.callback.HttpCallback

class MainPresenter : BasePresenterImpl<MainContract.View>(), MainContract.Presenter {

    /**
     * Reads the bound student record of the logged-in user, for the contract prompt.
     */
    override fun getInfoBind() {
        // A logged-out user sends no request, and the view gets no callback at all.
        if (!SpUtil.isLogin()) return
        HttpRequest.request.get(
            "https://api.example/haip-biz/student/info",
            null,
            object : HttpCallback<Student>() {
                override fun onSuccess(result: Result<Student>) {
                    mView?.getInfoBindSuccess(result.data)
                }

                override fun onError(result: Result<Student>) {
                    // A failed request also reaches getInfoBindSuccess, with null, so the view
                    // cannot tell a failure from an answer without data.
                    mView?.getInfoBindSuccess(null)
                }
            }
        )
    }
}
