/*
 * One education entry of a student, Serializable so it can go whole into an Intent extra or a
 * Bundle; every field is mutable and text fields are null until set.
 */
package com.yz.net.bean.apply

import java.io.Serializable

/**
 * 学员教育背景
 */
class EducationInfoBean : Serializable {
    var studentEducationId: Int = 0
    var studentId: Long = 0
    var schoolName: String? = null
    var schoolNameEn: String? = null
    /**
     * 是否统招: 1 是, 2 否
     */
    var isUnified: Int = 0
    var education: String? = null
    var degree: String? = null
    var diploma: String? = null
    var majorName: String? = null
    var majorNameEn: String? = null
    /**
     * beginTime and endTime keep 0 unless set, and a millisecond date formatter would show 0 as
     * the epoch start.
     */
    var beginTime: Long = 0
    var endTime: Long = 0
}
