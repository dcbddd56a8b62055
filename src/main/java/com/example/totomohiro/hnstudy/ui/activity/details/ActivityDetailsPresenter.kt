/*
 * Loads one activity's details by id and separately decides whether the view should show a price,
 * reporting each outcome to the attached view. Both requests are asynchronous, and their callbacks
 * reach the view through mView, so results that arrive after the view is gone are dropped.
 */
package com.example.totomohiro.hnstudy.ui.activity.details

import com.yz.base.mvp.BasePresenterImpl
import com.yz.base.util.ToastUtil
import com.yz.net.HttpRequest
import com.yz.net.bean.Dict
import com.yz.net.bean.PageInfo
import com.yz.net.bean.Result
import com.yz.net.bean.activity.Activity
import com.yz.net.callback.HttpCallback
import org.json.JSONObject

class ActivityDetailsPresenter : BasePresenterImpl<ActivityDetailsContract.View>(), ActivityDetailsContract.Presenter {

    override fun getDetails(id: Int) {
        HttpRequest.request.get("https://service.example/haip-activity/activity/getActivityDetail", mutableMapOf("activityId" to id.toString()), object :
            HttpCallback<Activity>() {
            override fun onSuccess(result: Result<Activity>) {
                val data = result.data
                // A success that carries no data is handled as an error, so the view gets its
                // error path along with the server message.
                if (data == null) {
                    onError(result)
                } else {
                    mView?.getDetailsSuccess(data)
                }
            }

            override fun onError(result: Result<Activity>) {
                // The message is shown as a toast and also passed to the view.
                ToastUtil.showToast(result.message)
                mView?.getDetailsError(result.message)
            }
        })
    }

    override fun showPrice() {
        // Only the first entry of the app_approval_flag dictionary is requested, since the page
        // size is 1.
        HttpRequest.request.postJson("https://service.example/haip-biz/dict/list", JSONObject(mapOf("pageNum" to 1, "pageSize" to 1, "dictType" to "app_approval_flag")), object :
            HttpCallback<PageInfo<Dict>>() {
            override fun onSuccess(result: Result<PageInfo<Dict>>) {
                val list = result.data?.content
                if (list.isNullOrEmpty()) {
                    mView?.showPrice(false)
                } else {
                    // The price is shown only when that entry's value is exactly "1"; an empty
                    // list or a failed request hides it.
                    mView?.showPrice("1" == list[0].value)
                }
            }

            override fun onError(result: Result<PageInfo<Dict>>) {
                mView?.showPrice(false)
            }
        })
    }
}
