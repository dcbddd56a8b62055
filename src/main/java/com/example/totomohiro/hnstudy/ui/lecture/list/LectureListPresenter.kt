/*
 * Fetches one page of the lecture list and hands the PageInfo, or the error message, to the
 * attached view if there still is one.
 */
package com.example.totomohiro.hnstudy.ui.lecture.list

import com.yz.base.mvp.BasePresenterImpl
import com.yz.net.HttpRequest
import com.yz.net.bean.PageInfo
import com.yz.net.bean.Result
import com.yz.net.bean.course.lecture.Lecture
import com.yz.net.callback.HttpCallback
import org.json.JSONObject

class LectureListPresenter : BasePresenterImpl<LectureListContract.View>(),
        LectureListContract.Presenter {
    override fun getLectureList(pageNum: Int) {
        // The page size is fixed at 20 here; the caller only chooses the page number, which the
        // list screen starts at 1.
        val jsonObject = JSONObject(mapOf("pageNum" to pageNum, "pageSize" to 20))
        HttpRequest
                .getRequest()
                .postJson("https://service.example/haip-biz/videoLecture/list", jsonObject, object : HttpCallback<PageInfo<Lecture>>() {

                    override fun onSuccess(result: Result<PageInfo<Lecture>>) {
                        mView?.getLectureListSuccess(result.data)
                    }

                    override fun onError(result: Result<PageInfo<Lecture>>) {
                        mView?.getLectureListError(result.message)
                    }

                })

    }
}
