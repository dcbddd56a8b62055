/*
 * Requests one page of activities as a JSON POST with the page number, a fixed page size of 10 and
 * an optional name filter. It then hands the page data, possibly null, or the error message to the
 * attached view.
 */
package com.example.totomohiro.hnstudy.ui.activity.list

import com.yz.base.mvp.BasePresenterImpl
import com.yz.net.HttpRequest
import com.yz.net.bean.PageInfo
import com.yz.net.bean.Result
import com.yz.net.bean.activity.Activity
import com.yz.net.callback.HttpCallback
import org.json.JSONObject

class ActivityListPresenter : BasePresenterImpl<ActivityListContract.View>(), ActivityListContract.Presenter {

    override fun getList(pageNum: Int, activityName: String?) {
        HttpRequest.request.postJson("https://service.example/haip-activity/activity/list", JSONObject(mapOf("pageNum" to pageNum, "pageSize" to 10, "activityName" to activityName)), object :
            HttpCallback<PageInfo<Activity>>() {
            override fun onSuccess(result: Result<PageInfo<Activity>>) {
                // result.data is passed on unchecked, so the view must handle a null page.
                mView?.getListSuccess(result.data)
            }

            override fun onError(result: Result<PageInfo<Activity>>) {
                mView?.getListError(result.message)
            }
        })
    }
}
