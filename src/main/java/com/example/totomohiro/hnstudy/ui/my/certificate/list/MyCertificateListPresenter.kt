/*
 * Fetches the certificate list with one JSON POST for page 1 and forwards the outcome to the
 * attached view. onError passes the server message to onCertListError and onSuccess passes the
 * page to onCertListSuccess. mView is null-checked, so a detached view receives nothing.
 */
package com.example.totomohiro.hnstudy.ui.my.certificate.list

import com.yz.base.mvp.BasePresenterImpl
import com.yz.net.HttpRequest
import com.yz.net.bean.PageInfo
import com.yz.net.bean.Result
import com.yz.net.bean.course.Course
import com.yz.net.callback.HttpCallback
import org.json.JSONObject

class MyCertificateListPresenter : BasePresenterImpl<MyCertificateListContract.View>(), MyCertificateListContract.Presenter {
    override fun getCertList() {
        HttpRequest.getRequest().postJson("https://service.study.example/haip-biz/app/cert/list", JSONObject(mapOf(
            "pageNum" to 1,
            "pageSize" to 0
        )), object : HttpCallback<PageInfo<Course>>() {
            override fun onError(result: Result<PageInfo<Course>>) {
                mView?.onCertListError(result.message)
            }

            override fun onSuccess(result: Result<PageInfo<Course>>) {
                mView?.onCertListSuccess(result.data)
            }
        })
    }
}
