/*
 * Fetches one lecture's details by id with a GET request that carries lectureId as a query
 * parameter. The result data is forwarded to the view's success callback, or the error message to
 * its error callback. Because mView is nullable, the result is dropped if no view is attached.
 */
package com.example.totomohiro.hnstudy.ui.lecture.details

import com.yz.base.mvp.BasePresenterImpl
import com.yz.net.HttpRequest
import com.yz.net.bean.Result
import com.yz.net.bean.course.lecture.Lecture
import com.yz.net.callback.HttpCallback

class LectureDetailsPresenter : BasePresenterImpl<LectureDetailsContract.View>(), LectureDetailsContract.Presenter {

    override fun getLectureDetails(lectureId: Int) {
        val url = "https://service.studyhall.example/haip-biz/videoLecture/info?lectureId=${lectureId}"
        HttpRequest.getRequest()
            .get(url, null, object : HttpCallback<Lecture>() {
                override fun onSuccess(result: Result<Lecture>) {
                    mView?.getLectureDetailsSuccess(result.data)
                }

                override fun onError(result: Result<Lecture>) {
                    mView?.getLectureDetailsError(result.message)
                }
            })
    }

}
