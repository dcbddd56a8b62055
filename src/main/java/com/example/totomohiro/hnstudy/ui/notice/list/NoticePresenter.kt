/*
 * Sends the notice screens' network requests through HttpRequest.request and routes each reply to
 * the attached view. getList posts a JSON page request, and info fetches one notice by id. Their
 * callbacks pass result.data on success or result.message on error to the matching View method,
 * skipped when mView is null. read sends a mark-as-read request with no callback, so its outcome
 * is ignored.
 */
package com.example.totomohiro.hnstudy.ui.notice.list

import com.yz.base.mvp.BasePresenterImpl
import com.yz.net.HttpRequest
import com.yz.net.bean.PageInfo
import com.yz.net.bean.Result
import com.yz.net.bean.notice.Notice
import com.yz.net.callback.HttpCallback

import org.json.JSONObject

class NoticePresenter : BasePresenterImpl<NoticeContract.View>(),
    NoticeContract.Presenter {

    override fun getList(pageNum: Int) {
        // The page size is fixed at 20, and the list screen moves pageNum one step per load-more.
        HttpRequest.request.postJson("https://service.notice-host.example/haip-biz/notice/mylist",
            JSONObject(mapOf("pageNum" to pageNum, "pageSize" to 20)),
            object : HttpCallback<PageInfo<Notice>>() {
                override fun onSuccess(result: Result<PageInfo<Notice>>) {
                    mView?.getListSuccess(result.data)
                }

                override fun onError(result: Result<PageInfo<Notice>>) {
                    mView?.getListError(result.message)
                }
            })

    }

    override fun info(noticeId: Long) {
        // The id is sent as a string parameter, so an unset id goes out as "0".
        HttpRequest.request.get("https://service.notice-host.example/haip-biz/notice/info",
            mutableMapOf("noticeId" to noticeId.toString()),
            object : HttpCallback<Notice>() {
                override fun onSuccess(result: Result<Notice>) {
                    mView?.getInfoSuccess(result.data)
                }

                override fun onError(result: Result<Notice>) {
                    mView?.getInfoError(result.message)
                }
            })
    }

    override fun read(noticeId: Long) {
        // A null callback means nothing reports whether marking read succeeded.
        HttpRequest.request.get("https://service.notice-host.example/haip-biz/notice/read",
            mutableMapOf("noticeId" to noticeId.toString()), null)
    }
}
