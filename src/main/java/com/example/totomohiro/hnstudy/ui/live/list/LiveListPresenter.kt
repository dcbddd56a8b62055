/*
 * Builds JSON POST requests for a live course list and hands each outcome to the attached view.
 * getLiveCourseList asks for one page of courses and passes the page data, or the error message,
 * to the view. setFocus posts for a single course id and reports back the list position it was
 * given. The view is reached through the nullable mView, so a result that arrives with no view
 * attached is dropped.
 */
package com.example.totomohiro.hnstudy.ui.live.list

import com.yz.base.mvp.BasePresenterImpl
import com.yz.base.util.ToastUtil
import com.yz.net.HttpRequest
import com.yz.net.bean.PageInfo
import com.yz.net.bean.Result
import com.yz.net.bean.course.Course
import com.yz.net.callback.HttpCallback
import org.json.JSONObject

class LiveListPresenter : BasePresenterImpl<LiveListContract.View?>(), LiveListContract.Presenter {

    override fun getLiveCourseList(pageNum: Int) {
        // Only pageNum changes between calls, so every request asks for pages of 20 items from the
        // same source value.
        val jsonObject = JSONObject(
            mapOf(
                "pageNum" to pageNum,
                "pageSize" to 20,
                //直播列表
                "courseSource" to "1"
            )
        )

        HttpRequest.getRequest().postJson("https://service.example/haip-biz/mycourse/list", jsonObject,
            object : HttpCallback<PageInfo<Course>>() {

                override fun onSuccess(result: Result<PageInfo<Course>>) {
                    mView?.getLiveCourseListSuccess(result.data)
                }

                override fun onError(result: Result<PageInfo<Course>>) {
                    mView?.getLiveCourseListError(result.message)
                }
            })
    }

    override fun setFocus(courseId: Long, position: Int) {
        val jsonObject = JSONObject()
        // The course id goes in the query string and the body is an empty JSON object. The
        // position is never sent; it is only passed back to the view on success, so the view knows
        // which row to update.
        HttpRequest.getRequest().postJson("https://service.example/haip-biz/course/setFocus?courseId=$courseId",jsonObject,object :HttpCallback<String>(){
            override fun onSuccess(result: Result<String>) {
                // The server message is shown as a toast in both outcomes before the view is told.
                ToastUtil.showToast(result.message)
                mView?.setFocusSuccess(position)
            }

            override fun onError(result: Result<String>) {
                ToastUtil.showToast(result.message)
                mView?.setFocusError()
            }

        })

    }
}
