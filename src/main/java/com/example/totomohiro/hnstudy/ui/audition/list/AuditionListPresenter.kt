/*
 * Fetches one page of audition courses for a given page number and reports the result to the
 * attached view.
 */
package com.example.totomohiro.hnstudy.ui.audition.list

import com.yz.base.mvp.BasePresenterImpl
import com.yz.base.util.ToastUtil
import com.yz.net.HttpRequest
import com.yz.net.bean.PageInfo
import com.yz.net.bean.Result
import com.yz.net.bean.online.VideoOnlineTrial
import com.yz.net.callback.HttpCallback
import org.json.JSONObject

class AuditionListPresenter : BasePresenterImpl<AuditionListContract.View?>(), AuditionListContract.Presenter {

    override fun getAuditionList(pageNum: Int) {
        // The insertion-ordered map becomes the JSON body. The page size is fixed at 20 and the
        // type filter is sent as a string.
        val jsonObject: MutableMap<String, Any> = LinkedHashMap()
        jsonObject["pageNum"] = pageNum
        jsonObject["pageSize"] = 20
        jsonObject["lineType"] = "3"
        HttpRequest.getRequest().postJson("https://service.vendor.example/haip-biz/videoOnlineTrial/list", JSONObject(jsonObject), object : HttpCallback<PageInfo<VideoOnlineTrial?>?>() {
            public override fun onSuccess(result: Result<PageInfo<VideoOnlineTrial?>?>) {
                if (mView != null) {
                    mView!!.getAuditionListSuccess(result.data)
                }
            }

            public override fun onError(result: Result<PageInfo<VideoOnlineTrial?>?>) {
                // The toast is shown even when no view is attached. The activity's
                // getAuditionListError only ends the refresh and rolls back the page number, so
                // this toast is where the message reaches the user.
                val message = result.message
                if (mView != null) {
                    mView!!.getAuditionListError(result.message)
                }
                ToastUtil.showToast(message)
            }
        })
    }
}
