/*
 * Wraps a single halfYear label that starts as an empty string.
 */
package com.yz.net.bean.study.studyData

/**
 * A semester that has a learning report.
 */
class LearnDaysBean {
    var halfYear: String = ""
}
