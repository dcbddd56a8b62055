/*
 * Fetches one page of the user's universities by posting pageNum with a fixed pageSize of 10 as a
 * JSON body. It then passes the page data to the view's onSuccess, or the error code and message
 * to its onError. When no view is attached, the result is dropped.
 */
package com.example.totomohiro.hnstudy.ui.my.school

import com.yz.base.mvp.BasePresenterImpl
import com.yz.net.HttpRequest
import com.yz.net.bean.PageInfo
import com.yz.net.bean.Result
import com.yz.net.bean.SchoolBean
import com.yz.net.callback.HttpCallback
import org.json.JSONObject

/**
 * description: 我的大学页面逻辑
 */
class MySchoolPresenter: BasePresenterImpl<MySchoolContract.View>(), MySchoolContract.Presenter {
    override fun getMySchool(pageNum: Int) {
        val map = mapOf("pageNum" to pageNum, "pageSize" to 10)
        HttpRequest.getRequest().postJson("https://api.example/haip-biz/school/list", JSONObject(map), object : HttpCallback<PageInfo<SchoolBean>?>() {
            override fun onSuccess(result: Result<PageInfo<SchoolBean>?>) {
                mView?.onSuccess(result.data)
            }

            override fun onError(result: Result<PageInfo<SchoolBean>?>) {
                mView?.onError(result.code, result.message)
            }

        })
    }
}
