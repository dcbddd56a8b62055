/*
 * Presenter that runs course searches and loads the search-word list over HTTP, then passes each
 * outcome to the attached view. Every callback goes through the nullable mView, so a response that
 * arrives after the view has detached is silently dropped.
 */
package com.example.totomohiro.hnstudy.ui.search

import com.yz.base.mvp.BasePresenterImpl
import com.yz.net.HttpRequest
import com.yz.net.bean.PageInfo
import com.yz.net.bean.Result
import com.yz.net.bean.course.Course
import com.yz.net.bean.search.SearchWord
import com.yz.net.callback.HttpCallback

import org.json.JSONObject

class SearchPresenter : BasePresenterImpl<SearchContract.View>(), SearchContract.Presenter {
    override fun search(courseName: String, pageNum: Int) {
        HttpRequest.request
            .postJson("https://api.study-platform.example/haip-biz/mycourse/list", JSONObject().apply {
                put("courseName", courseName)
                put("pageNum", pageNum)
                // The page size is fixed at 20 and pageNum is sent unchanged, so the caller has to
                // track which page comes next.
                put("pageSize", 20)
            }, object : HttpCallback<PageInfo<Course>>() {
                override fun onSuccess(result: Result<PageInfo<Course>>) {
                    mView?.onSearchSuccess(result.data)
                }

                // Only the error message goes to the view, not the partial page data.
                override fun onError(result: Result<PageInfo<Course>>) {
                    mView?.onSearchError(result.message)
                }
            })
    }

    override fun getSearchWord() {
        HttpRequest.request
            .get("https://api.study-platform.example/haip-biz/searchWord/wordList", null, object : HttpCallback<List<SearchWord>>() {
                override fun onSuccess(result: Result<List<SearchWord>>) {
                    mView?.onSearchWordSuccess(result.data)
                }

                // A failed word-list request is swallowed, and the view gets no callback at all.
                override fun onError(result: Result<List<SearchWord>>) {

                }
            })
    }
}
