/*
 * Fetches the homework list for one course by posting a JSON body, and forwards the outcome to the
 * attached view. The body always asks for pageNum 1 with pageSize 0 and the given courseId. Only
 * the page's content list reaches getHomeWorkSuccess; nothing else from the PageInfo is passed on.
 */
package com.example.totomohiro.hnstudy.ui.course.details.homework

import com.yz.base.mvp.BasePresenterImpl
import com.yz.net.HttpRequest
import com.yz.net.bean.PageInfo
import com.yz.net.bean.Result
import com.yz.net.bean.homework.HomeWorkListBean
import com.yz.net.callback.HttpCallback

import org.json.JSONObject

class HomeworkPresenter : BasePresenterImpl<HomeworkContract.View>(), HomeworkContract.Presenter {

    override fun getHomeWorkList(courseId: Long) {
        HttpRequest.getRequest()
            .postJson(
                "https://service.school.example/haip-biz/homework/mylist",
                JSONObject(
                    mapOf(
                        "pageNum" to 1L,
                        "pageSize" to 0L,
                        "courseId" to courseId
                    )
                ),
                object : HttpCallback<PageInfo<HomeWorkListBean>>() {
                    override fun onSuccess(result: Result<PageInfo<HomeWorkListBean>>) {
                        // A response that arrives as success but has null data or a null content
                        // list is treated as a failure, so the view clears its rows and shows
                        // result.message instead of receiving null.
                        if (result.data?.content == null) {
                            onError(result)
                            return
                        }
                        mView?.getHomeWorkSuccess(result.data?.content)
                    }

                    override fun onError(result: Result<PageInfo<HomeWorkListBean>>) {
                        mView?.getHomeWorkError(result.message)
                    }
                }
            )
    }
}
