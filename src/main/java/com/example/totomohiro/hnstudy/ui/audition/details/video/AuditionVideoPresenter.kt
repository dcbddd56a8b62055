/*
 * Requests the video list of one trial and passes the result, or the error message, to the
 * attached view.
 */
package com.example.totomohiro.hnstudy.ui.audition.details.video

import com.yz.base.mvp.BasePresenterImpl
import com.yz.net.HttpRequest
import com.yz.net.bean.PageInfo
import com.yz.net.bean.Result
import com.yz.net.bean.online.VideoOnline
import com.yz.net.callback.HttpCallback
import org.json.JSONObject

class AuditionVideoPresenter : BasePresenterImpl<AuditionVideoContract.View?>(), AuditionVideoContract.Presenter {

    override fun getVideoList(id: Int) {
        // The map is turned into the JSON body. It always asks for page 1 with the fixed page size
        // below, and only the trial id changes between calls.
        val jsonObject: MutableMap<String, Any> = LinkedHashMap()
        jsonObject["trialId"] = id
        jsonObject["pageNum"] = 1
        jsonObject["pageSize"] = 0
        HttpRequest.getRequest().postJson("https://service.vendor.example/haip-biz/video-online/videolist", JSONObject(jsonObject), object : HttpCallback<PageInfo<VideoOnline>>() {
            public override fun onSuccess(result: Result<PageInfo<VideoOnline>>) {
                // If the view was detached before the response arrived, the result is dropped.
                // result.data can be null and is passed on unchanged.
                if (mView != null) {
                    mView!!.getVideoListSuccess(result.data)
                }
            }

            public override fun onError(result: Result<PageInfo<VideoOnline>>) {
                if (mView != null) {
                    mView!!.getVideoListError(result.message)
                }
            }
        })
    }
}
