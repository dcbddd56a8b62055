/*
 * Turns each CMS screen request into an HTTP call and hands the callback's data or message to
 * whichever view is attached. Both list requests post a JSON body to the same list endpoint and
 * differ only in their filters and page size. A view therefore receives either kind of list
 * through getCmsListSuccess and getCmsListError.
 */
package com.example.totomohiro.hnstudy.ui.cms

import com.yz.base.mvp.BasePresenterImpl
import com.yz.net.HttpRequest
import com.yz.net.bean.PageInfo
import com.yz.net.bean.Result
import com.yz.net.bean.cms.Cms
import com.yz.net.callback.HttpCallback

import org.json.JSONObject

class CmsPresenter : BasePresenterImpl<CmsContract.View>(),
    CmsContract.Presenter {

    override fun getRelatedSuggestionCms() {
        // Always page 1 with 5 items, filtered by several cmsType and cmsCategory values sent as
        // comma-joined strings.
        val jsonObject = JSONObject(mapOf("pageNum" to 1,"pageSize" to 5,"cmsType" to "3,4,6","cmsCategory" to "1,2,3,4"))
        HttpRequest.request.postJson("https://service.example/biz/cms/list",jsonObject,object : HttpCallback<PageInfo<Cms>>() {
            override fun onSuccess(result: Result<PageInfo<Cms>>) {
                mView?.getCmsListSuccess(result.data)
            }

            override fun onError(result: Result<PageInfo<Cms>>) {
                mView?.getCmsListError(result.message)
            }
        })
    }

    override fun getCmsList(pageNum: Int) {
        // Category "2" only, with 20 items per page. The page number comes from the caller
        // unchanged.
        val jsonObject = JSONObject(mapOf("pageNum" to pageNum,"pageSize" to 20,"cmsCategory" to "2"))
        HttpRequest.request.postJson("https://service.example/biz/cms/list",jsonObject,object : HttpCallback<PageInfo<Cms>>() {
            override fun onSuccess(result: Result<PageInfo<Cms>>) {
                mView?.getCmsListSuccess(result.data)
            }

            override fun onError(result: Result<PageInfo<Cms>>) {
                mView?.getCmsListError(result.message)
            }
        })
    }

    override fun getCmsDetails(cmsId: Int) {
        // Sent as a string in the params map of a GET request.
        val params = mutableMapOf("cmsId" to cmsId.toString())
        HttpRequest.request.get("https://service.example/biz/cms/info",params,object :HttpCallback<Cms>(){
            override fun onSuccess(result: Result<Cms>) {
                mView?.getCmsDetailsSuccess(result.data)
            }

            override fun onError(result: Result<Cms>) {
                mView?.getCmsDetailsError(result.message)
            }
        })
    }

}
