/*
 * Fetches learning statistics for a view. Each public method posts a JSON body to one backend
 * endpoint and hands the callback's outcome to the attached view. The four analysis calls share
 * one pattern: they send the caller's type string as the only body field and expect a list of
 * LearnStituationBean. The time-data call sends an empty object instead. Success forwards
 * result.data and failure forwards only result.message, so the view never receives an error code.
 * No state is kept between calls, so they are independent and may run in any order.
 */
package com.example.totomohiro.hnstudy.ui.my.learning.situation

import com.yz.base.mvp.BasePresenterImpl
import com.yz.net.HttpRequest
import com.yz.net.bean.Result
import com.yz.net.bean.study.studyData.LearnSituationTimeDataBean
import com.yz.net.bean.study.studyData.LearnStituationBean
import com.yz.net.callback.HttpCallback

import org.json.JSONObject

class LearningSituationPresenter : BasePresenterImpl<LearningSituationContract.View>(), LearningSituationContract.Presenter {

    override fun getLearnSituationTimeData() {
        // The body is an empty JSON object, so this endpoint receives no parameters from the view.
        HttpRequest.request.postJson("https://service.backend.example/haip-biz/app/learnSituation/timeData", JSONObject(), object : HttpCallback<LearnSituationTimeDataBean>() {
            override fun onSuccess(result: Result<LearnSituationTimeDataBean>) {
                // The safe call drops the result when mView is null, for example after the view
                // has been detached, so a late response updates nothing.
                mView?.getLearnSituationTimeDataSuccess(result.data)

            }

            override fun onError(result: Result<LearnSituationTimeDataBean>) {
                mView?.getLearnSituationTimeDataError(result.message)
            }
        })
    }

    override fun getWatchTimeAanalysis(type: String) {
        // The type argument is passed unchanged as the single body field. The three methods below
        // repeat this pattern and differ only in endpoint and view callback.
        HttpRequest.request.postJson("https://service.backend.example/haip-biz/app/watchTimeAanalysis", JSONObject(mapOf(Pair("type", type))), object : HttpCallback<MutableList<LearnStituationBean>>(){
            override fun onSuccess(result: Result<MutableList<LearnStituationBean>>) {
                mView?.getWatchTimeAanalysisSuccess(result.data)
            }

            override fun onError(result: Result<MutableList<LearnStituationBean>>) {
                mView?.getWatchTimeAanalysisError(result.message)
            }
        })
    }

    override fun getLearnDaysAanalysis(type: String) {
        HttpRequest.request.postJson("https://service.backend.example/haip-biz/app/learnDaysAanalysis", JSONObject(mapOf(Pair("type", type))), object : HttpCallback<MutableList<LearnStituationBean>>(){
            override fun onSuccess(result: Result<MutableList<LearnStituationBean>>) {
                mView?.getLearnDaysAanalysisSuccess(result.data)
            }

            override fun onError(result: Result<MutableList<LearnStituationBean>>) {
                mView?.getLearnDaysAanalysisError(result.message)
            }
        })
    }

    override fun getWatchLiveTimesAanalysis(type: String) {
        HttpRequest.request.postJson("https://service.backend.example/haip-biz/app/watchLiveTimesAanalysis", JSONObject(mapOf(Pair("type", type))), object : HttpCallback<MutableList<LearnStituationBean>>(){
            override fun onSuccess(result: Result<MutableList<LearnStituationBean>>) {
                mView?.getWatchLiveTimesAanalysisSuccess(result.data)
            }

            override fun onError(result: Result<MutableList<LearnStituationBean>>) {
                mView?.getWatchLiveTimesAanalysisError(result.message)
            }
        })
    }

    override fun getFinishNumAanalysis(type: String) {
        HttpRequest.request.postJson("https://service.backend.example/haip-biz/app/finishNumAanalysis", JSONObject(mapOf(Pair("type", type))), object : HttpCallback<MutableList<LearnStituationBean>>(){
            override fun onSuccess(result: Result<MutableList<LearnStituationBean>>) {
                mView?.getFinishNumAanalysisSuccess(result.data)
            }

            override fun onError(result: Result<MutableList<LearnStituationBean>>) {
                mView?.getFinishNumAanalysisError(result.message)
            }
        })
    }

}
