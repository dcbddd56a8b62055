/*
 * Fetches a course's details and marks a course as followed over HTTP, passing each outcome to the
 * attached view. Both requests carry courseId in the query string. The callbacks use mView?., so a
 * reply does nothing when mView is null.
 */
package com.example.totomohiro.hnstudy.ui.live.details

import com.yz.base.mvp.BasePresenterImpl
import com.yz.net.HttpRequest
import com.yz.net.bean.Result
import com.yz.net.bean.course.Course
import com.yz.net.callback.HttpCallback
import org.json.JSONObject

class LiveDetailsPresenter : BasePresenterImpl<LiveDetailsContract.View>(), LiveDetailsContract.Presenter {

    override fun getDetails(courseId: Long) {
        HttpRequest.request.get(
            "https://service.edu-platform.example/haip-biz/course/info?courseId=" + courseId, null,
            object : HttpCallback<Course?>() {
                // result.data may be null; onDetailsSuccess handles that case.
                override fun onSuccess(result: Result<Course?>) {
                    mView?.onDetailsSuccess(result.data)
                }

                override fun onError(result: Result<Course?>) {
                    mView?.onDetailsError(result.message)
                }
            })
    }

    override fun setFocus(courseId: Long) {
        // The body is an empty JSON object; the course is named only by the query parameter.
        HttpRequest.request.postJson(
            "https://service.edu-platform.example/haip-biz/course/setFocus?courseId=" + courseId, JSONObject(),
            object : HttpCallback<String>() {
                override fun onSuccess(result: Result<String>) {
                    mView?.onFocusSuccess(result)
                }

                override fun onError(result: Result<String>) {
                    mView?.onFocusError(result.message)
                }
            })
    }

}
