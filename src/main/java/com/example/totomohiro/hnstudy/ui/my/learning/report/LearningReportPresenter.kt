/*
 * Both requests post to fixed endpoints through HttpRequest.request. Replies go to mView through a
 * safe call, so an answer that arrives after the view detaches is dropped.
 */
package com.example.totomohiro.hnstudy.ui.my.learning.report

import com.yz.base.mvp.BasePresenterImpl
import com.yz.net.HttpRequest
import com.yz.net.bean.Result
import com.yz.net.bean.study.studyData.LearnDaysBean
import com.yz.net.bean.study.studyData.LearnReportBean
import com.yz.net.callback.HttpCallback
import com.yz.net.config.Urls
import org.json.JSONObject

/**
 * Loads the semesters that have a report, then the report of one semester.
 */
class LearningReportPresenter : BasePresenterImpl<LearningReportContract.View>(), LearningReportContract.Presenter {

    /**
     * The request sends an empty JSON body. The list is forwarded unchecked, null included.
     */
    override fun getLearnDays() {
        HttpRequest.request.postJson(Urls.LEARNDAY, JSONObject(), object : HttpCallback<MutableList<LearnDaysBean>>() {
            override fun onSuccess(result: Result<MutableList<LearnDaysBean>>) {
                mView?.getLearnDaysSuccess(result.data)
            }

            override fun onError(result: Result<MutableList<LearnDaysBean>>) {
                mView?.getLearnDaysError(result.message)
            }
        })
    }

    override fun getLearnReport(semester: String) {
        // The semester travels under the key halfYear. For example, getLearnReport(s) posts
        // {"halfYear": s}.
        HttpRequest.request.postJson(Urls.LEARNREPORT, JSONObject(mapOf("halfYear" to semester)), object : HttpCallback<LearnReportBean>() {
            override fun onSuccess(result: Result<LearnReportBean>) {
                mView?.getLearnReportSuccess(result.data)
            }

            override fun onError(result: Result<LearnReportBean>) {
                mView?.getLearnReportError(result.message)
            }
        })
    }
}
