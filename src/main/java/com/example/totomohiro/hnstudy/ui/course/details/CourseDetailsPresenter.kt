/*
 * Loads one course's details over HTTP and hands them to the attached view. It also posts
 * video-watching progress and video operation logs to the server. Results reach the view only
 * through the nullable mView, so a response that arrives after the view is detached is dropped.
 * Both logging methods send nothing unless SpUtil.isLogin is true, and their responses are never
 * passed on to the view.
 */
package com.example.totomohiro.hnstudy.ui.course.details

import com.yz.base.mvp.BasePresenterImpl
import com.yz.base.util.SpUtil
import com.yz.net.HttpRequest
import com.yz.net.bean.Result
import com.yz.net.bean.course.Course
import com.yz.net.callback.HttpCallback
import org.json.JSONObject

class CourseDetailsPresenter : BasePresenterImpl<CourseDetailsContract.View>(), CourseDetailsContract.Presenter {

    /**
     * The course id is appended as the courseId query parameter. On success result.data goes to
     * the view; on failure only result.message does.
     */
    override fun getCourseDetails(courseId: Long) {
        val url = "https://service.demo-school.example/haip-biz/course/info_v1?courseId=$courseId"
        HttpRequest.getRequest().get(url, null, object : HttpCallback<Course>() {

            override fun onSuccess(result: Result<Course>) {
                mView?.getCourseDetailsSuccess(result.data)
            }

            override fun onError(result: Result<Course>) {
                mView?.getCourseDetailsError(result.message)
            }
        })
    }

    /**
     * Returns without a request when currentTime is zero or negative or the user is logged out.
     * Otherwise it posts the four numbers plus a fixed "Android" source as a JSON body, e.g.
     * courseVideoId 5, currentTime 120, totalTime 600, watchTime 90.
     */
    override fun upVideoCurrentTime(courseVideoId: Long, currentTime: Long, totalTime: Long, watchTime: Long) {
        if (currentTime <= 0 || !SpUtil.isLogin) {
            return
        }
        HttpRequest.getRequest().postJson("https://service.demo-school.example/haip-biz/course-video-log/insert",
            JSONObject(
                mapOf(
                    "courseVideoId" to courseVideoId,
                    "currentTime" to currentTime,
                    "totalTime" to totalTime,
                    "watchTime" to watchTime,
                    "source" to "Android"
                )
            ), object : HttpCallback<Any>() {

                // Both callbacks are empty, so a progress upload succeeds or fails silently.
                override fun onSuccess(result: Result<Any>) {
                }

                override fun onError(result: Result<Any>) {
                }
            }
        )
    }

    /**
     * The caller-built JSON is posted unchanged, and no callback is passed.
     */
    override fun insertVideoLog(jsonObject: JSONObject) {
        if (!SpUtil.isLogin) {
            return
        }
        HttpRequest.getRequest().postJson("https://service.demo-school.example/haip-biz/courseVideoOperateLog/insert", jsonObject, null)
    }
}
