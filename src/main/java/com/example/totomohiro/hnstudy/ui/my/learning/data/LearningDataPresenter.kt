/*
 * Sends three JSON POST requests through HttpRequest and hands each result's data or message to
 * the matching LearningDataContract.View callback. The learning-data and achievement requests send
 * empty bodies, while the study-log request sends a date range. Every delivery goes through
 * mView?, so a result that arrives while no view is attached is dropped. The achievement request
 * forwards nothing when it fails.
 */
package com.example.totomohiro.hnstudy.ui.my.learning.data

import com.yz.base.mvp.BasePresenterImpl
import com.yz.base.util.DateTimeUtils
import com.yz.net.HttpRequest
import com.yz.net.bean.Result
import com.yz.net.bean.study.AchievementInfoBean
import com.yz.net.bean.study.LearnInfoBean
import com.yz.net.bean.study.StudyLogBean
import com.yz.net.callback.HttpCallback
import org.json.JSONObject

class LearningDataPresenter : BasePresenterImpl<LearningDataContract.View>(), LearningDataContract.Presenter {
    override fun getLearningData() {
        val params = JSONObject()

        HttpRequest.getRequest().postJson("https://service.example/haip-biz/app/learn/info",params
                ,object : HttpCallback<LearnInfoBean>(){
            override fun onSuccess(result: Result<LearnInfoBean>) {
                mView?.onLearningDataSuccess(result.data)
            }

            override fun onError(result: Result<LearnInfoBean>) {
                mView?.onLearningDataError(result.message)
            }
        })
    }

    /**
     * The range runs from getPastDate(6) to the date formatted as yyyy-MM-dd, the same pattern the
     * activity uses to parse each entry's stateDate before matching it to a chart label.
     */
    override fun getStudyLog() {
        val params = JSONObject(mapOf("beginDate" to DateTimeUtils.getPastDate(6),
                "endDate" to DateTimeUtils.dateToTime("yyyy-MM-dd")))
        HttpRequest.getRequest().postJson("https://service.example/haip-biz/course-video-log/study-log",params
                ,object : HttpCallback<StudyLogBean>(){
            override fun onSuccess(result: Result<StudyLogBean>) {
                mView?.getStudyLogSuccess(result.data)
            }

            override fun onError(result: Result<StudyLogBean>) {
                mView?.getStudyLogError(result.message)
            }
        })
    }

    override fun getAchievementInfo() {
        val params = JSONObject()
        HttpRequest.getRequest().postJson("https://service.example/haip-biz/app/achievement/info",params
                ,object : HttpCallback<AchievementInfoBean>(){
            override fun onSuccess(result: Result<AchievementInfoBean>) {
                mView?.getAchievementInfoSuccess(result.data)
            }

            // Because this callback is empty, a failed achievement request leaves the
            // total-learning-time text as it was and does not close the loading dialog.
            override fun onError(result: Result<AchievementInfoBean>) {

            }
        })
    }
}
