/*
 * Declares the learning-situation screen's requests. There is one time-data summary, and four
 * analyses that each take a type string. Every request has a matching pair of success and error
 * callbacks.
 */
package com.example.totomohiro.hnstudy.ui.my.learning.situation

import com.yz.base.mvp.BasePresenter
import com.yz.base.mvp.BaseView
import com.yz.net.bean.study.studyData.LearnSituationTimeDataBean
import com.yz.net.bean.study.studyData.LearnStituationBean

class LearningSituationContract {

    interface View : BaseView {
        fun getLearnSituationTimeDataSuccess(data: LearnSituationTimeDataBean?)
        fun getLearnSituationTimeDataError(message: String)
        fun getWatchTimeAanalysisSuccess(data: MutableList<LearnStituationBean>?)
        fun getWatchTimeAanalysisError(message: String)
        fun getLearnDaysAanalysisSuccess(data: MutableList<LearnStituationBean>?)
        fun getLearnDaysAanalysisError(message: String)
        fun getWatchLiveTimesAanalysisSuccess(data: MutableList<LearnStituationBean>?)
        fun getWatchLiveTimesAanalysisError(message: String)
        fun getFinishNumAanalysisSuccess(data: MutableList<LearnStituationBean>?)
        fun getFinishNumAanalysisError(message: String)
    }

    interface Presenter : BasePresenter<View> {
        fun getLearnSituationTimeData()
        /**
         * Each analysis forwards its type string unchanged to the presenter implementation, and
         * the result returns on that analysis's own callbacks.
         */
        fun getWatchTimeAanalysis(type: String)
        fun getLearnDaysAanalysis(type: String)
        fun getWatchLiveTimesAanalysis(type: String)
        fun getFinishNumAanalysis(type: String)
    }
}
