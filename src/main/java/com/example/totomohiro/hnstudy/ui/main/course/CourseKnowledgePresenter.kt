/*
 * Loads three short lists for the course screen and passes each one to the view: the user's own
 * courses, live courses and trial videos. Each method sends one JSON POST for page 1 with five
 * entries. Its callback then forwards either the page data or the server message. The two course
 * lists share one endpoint and differ only in the courseSource value. Trial videos come from a
 * separate endpoint, filtered by lineType. Calls on mView use ?. and are skipped whenever mView is
 * null, but the error toast is shown either way.
 */
package com.example.totomohiro.hnstudy.ui.main.course

import com.yz.base.mvp.BasePresenterImpl
import com.yz.base.util.ToastUtil
import com.yz.net.HttpRequest
import com.yz.net.bean.PageInfo
import com.yz.net.bean.Result
import com.yz.net.bean.course.Course
import com.yz.net.bean.online.VideoOnlineTrial
import com.yz.net.callback.HttpCallback

import org.json.JSONObject

class CourseKnowledgePresenter : BasePresenterImpl<CourseKnowledgeContract.View>(),
    CourseKnowledgeContract.Presenter {
    /**
     * courseSource goes as the string "0" here. getLiveCourseList is identical except that it
     * sends "1" and reports through the live callbacks.
     */
    override fun getMyCourseList() {
        HttpRequest.request.postJson(
            "https://service.edu-app.example/haip-biz/mycourse/list",
            JSONObject(
                mapOf(
                    "pageNum" to 1,
                    "pageSize" to 5,
                    "courseSource" to "0"
                )
            ),
            object : HttpCallback<PageInfo<Course>>() {
                override fun onSuccess(result: Result<PageInfo<Course>>) {
                    mView?.getMyCourseListSuccess(result.data)
                }

                override fun onError(result: Result<PageInfo<Course>>) {
                    ToastUtil.showToast(result.message)
                    mView?.getMyCourseListError(result.message)
                }
            }
        )
    }

    override fun getLiveCourseList() {
        HttpRequest.request.postJson(
            "https://service.edu-app.example/haip-biz/mycourse/list",
            JSONObject(
                mapOf(
                    "pageNum" to 1,
                    "pageSize" to 5,
                    "courseSource" to "1"
                )
            ),
            object : HttpCallback<PageInfo<Course>>() {
                override fun onSuccess(result: Result<PageInfo<Course>>) {
                    mView?.getLiveCourseListSuccess(result.data)
                }

                override fun onError(result: Result<PageInfo<Course>>) {
                    ToastUtil.showToast(result.message)
                    mView?.getLiveCourseListError(result.message)
                }
            }
        )
    }

    /**
     * Unlike the course lists, this one is filtered by lineType 3 and parsed as VideoOnlineTrial
     * pages. Its error path does the same two things, toast and view callback, in the opposite
     * order.
     */
    override fun getAuditionCourseList() {
        HttpRequest.request.postJson(
            "https://service.edu-app.example/haip-biz/videoOnlineTrial/list",
            JSONObject(
                mapOf(
                    "pageNum" to 1,
                    "pageSize" to 5,
                    "lineType" to 3
                )
            ),
            object : HttpCallback<PageInfo<VideoOnlineTrial>>() {
                override fun onSuccess(result: Result<PageInfo<VideoOnlineTrial>>) {
                    mView?.getAuditionCourseListSuccess(result.data)
                }

                override fun onError(result: Result<PageInfo<VideoOnlineTrial>>) {
                    mView?.getAuditionCourseListError(result.message)
                    ToastUtil.showToast(result.message)
                }
            }
        )
    }
}
