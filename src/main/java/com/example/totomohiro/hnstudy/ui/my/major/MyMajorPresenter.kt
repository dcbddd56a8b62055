/*
 * Requests one page of majors from the backend and reports it to the attached view, forwarding the
 * data on success and the code and message on failure.
 */
package com.example.totomohiro.hnstudy.ui.my.major

import com.yz.base.mvp.BasePresenterImpl
import com.yz.net.HttpRequest
import com.yz.net.bean.MajorBean
import com.yz.net.bean.PageInfo
import com.yz.net.bean.Result
import com.yz.net.callback.HttpCallback

import org.json.JSONObject

class MyMajorPresenter : BasePresenterImpl<MyMajorContract.View>(), MyMajorContract.Presenter {

    override fun getMyMajor(pageNum: Int) {
        // The page size is fixed at 10, so the activity's page number is the only paging input.
        HttpRequest.request.postJson("https://service.backend.example/haip-biz/major/list", JSONObject(mapOf(Pair("pageNum", pageNum), Pair("pageSize", 10))), object : HttpCallback<PageInfo<MajorBean>>() {
            override fun onSuccess(result: Result<PageInfo<MajorBean>>) {
                mView?.success(result.data)
            }

            override fun onError(result: Result<PageInfo<MajorBean>>) {
                mView?.error(result.code, result.message)
            }
        })
    }

}
