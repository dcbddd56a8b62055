/*
 * Requests one page of the user's courses by posting a JSON body with the page number, a fixed
 * page size of 20 and courseSource "0". The result data goes to the view's success callback and
 * the error message goes to its error callback.
 */
package com.example.totomohiro.hnstudy.ui.course.list

import com.yz.base.mvp.BasePresenterImpl
import com.yz.net.HttpRequest
import com.yz.net.bean.PageInfo
import com.yz.net.bean.Result
import com.yz.net.bean.course.Course
import com.yz.net.callback.HttpCallback
import org.json.JSONObject

class MyCourseListPresenter : BasePresenterImpl<MyCourseListContract.View>(), MyCourseListContract.Presenter {


    override fun getMyCourseList(pageNum: Int) {
        // The fixed size of 20 is the page size that the activity's load-more steps through.
        val jsonPostData: Map<String, Any> = mapOf("pageNum" to pageNum, "pageSize" to 20, "courseSource" to "0")
        HttpRequest.getRequest().postJson("https://service.api-host.example/haip-biz/mycourse/list", JSONObject(jsonPostData), object : HttpCallback<PageInfo<Course>>() {
            override fun onSuccess(result: Result<PageInfo<Course>>) {
                // The safe call on mView drops the result when no view is attached.
                mView?.getMyCourseListSuccess(result.data)
            }

            override fun onError(result: Result<PageInfo<Course>>) {
                mView?.getMyCourseListError(result.message)
            }

        })
    }
}
