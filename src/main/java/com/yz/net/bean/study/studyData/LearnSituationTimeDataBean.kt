/*
 * Flat holder of totals for the situation screen; times are milliseconds and need converting
 * before display, so 5400000 ms is 1.5 hours.
 */
package com.yz.net.bean.study.studyData

/**
 * 学习情况: learning times in milliseconds and the counts shown on the situation screen.
 */
class LearnSituationTimeDataBean {
    var todayLearnTime: Long = 0
    var totalLearnTime: Long = 0
    var continuousLearnDays: Int = 0
    var learnTotalDays: Int = 0
    var watchLiveTimes: Int = 0
    var finishCourseNum: Int = 0
    var finishBXCourseNum: Int = 0
    var finishXXCourseNum: Int = 0

    /**
     * 必修课程完成率, 0..1
     */
    var bxFinishRate: Double = 0.0
}
