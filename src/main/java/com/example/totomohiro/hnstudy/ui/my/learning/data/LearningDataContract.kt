/*
 * Declares the three learning-data requests and their callbacks. The achievement request has only
 * a success callback, so its failures never reach the view.
 */
package com.example.totomohiro.hnstudy.ui.my.learning.data

import com.yz.base.mvp.BasePresenter
import com.yz.base.mvp.BaseView
import com.yz.net.bean.study.AchievementInfoBean
import com.yz.net.bean.study.LearnInfoBean
import com.yz.net.bean.study.StudyLogBean

class LearningDataContract {

    interface View : BaseView {
        fun getStudyLogSuccess(data: StudyLogBean?)
        fun getStudyLogError(message: String)
        fun getAchievementInfoSuccess(data: AchievementInfoBean?)
        fun onLearningDataSuccess(data: LearnInfoBean?)
        fun onLearningDataError(message: String)
    }

    interface Presenter : BasePresenter<View> {
        fun getLearningData()
        fun getStudyLog()
        fun getAchievementInfo()
    }
}
