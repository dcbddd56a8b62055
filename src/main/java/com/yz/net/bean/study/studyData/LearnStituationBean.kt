/*
 * Chart point keyed by date; only the field of the current analysis is set, the others stay zero.
 */
package com.yz.net.bean.study.studyData

/**
 * One point of a learning-situation chart; each analysis fills its own value.
 */
class LearnStituationBean {
    var date: String = ""
    var totalWatchTime: Long = 0
    var days: Int = 0
    var times: Int = 0
    var finishNum: Int = 0
}
