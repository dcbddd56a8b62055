/*
 * Declares the learning-report exchange: first the semesters with learning days, then the report
 * for one semester named by a string. Each request has its own success and error callback.
 */
package com.example.totomohiro.hnstudy.ui.my.learning.report

import com.yz.base.mvp.BasePresenter
import com.yz.base.mvp.BaseView
import com.yz.net.bean.study.studyData.LearnDaysBean
import com.yz.net.bean.study.studyData.LearnReportBean

class LearningReportContract {

    interface View : BaseView {
        fun getLearnReportSuccess(data: LearnReportBean?)
        fun getLearnReportError(message: String)
        fun getLearnDaysSuccess(data: MutableList<LearnDaysBean>?)
        fun getLearnDaysError(message: String)
    }

    interface Presenter : BasePresenter<View> {
        fun getLearnDays()
        fun getLearnReport(semester: String)
    }
}
