/*
 * Fetches trial details by id with an HTTP GET and hands result.data or result.message to the
 * attached view. When no view is attached, the safe calls drop the result.
 */
package com.example.totomohiro.hnstudy.ui.audition.details

import com.yz.base.mvp.BasePresenterImpl
import com.yz.net.HttpRequest
import com.yz.net.bean.Result
import com.yz.net.bean.online.VideoOnlineTrial
import com.yz.net.callback.HttpCallback

class AuditionDetailsPresenter : BasePresenterImpl<AuditionDetailsContract.View>(), AuditionDetailsContract.Presenter {


    override fun getDetails(id: Int) {
        // The id goes in as the trialId query parameter.
        val url = "https://service.vendor.example/haip-biz/videoOnlineTrial/info?trialId=" + id
        // No extra parameters are passed.
        HttpRequest.getRequest().get(url, null, object : HttpCallback<VideoOnlineTrial>() {
            override fun onSuccess(result: Result<VideoOnlineTrial>) {
                mView?.getDetailsSuccess(result.data)
            }

            override fun onError(result: Result<VideoOnlineTrial>) {
                mView?.getDetailsError(result.message)
            }
        })
    }

}
