/*
 * One job of a student, Serializable for Bundle or Intent extras; most text fields have an En twin
 * holding the English version, and all start null.
 */
package com.yz.net.bean.apply

import java.io.Serializable

/**
 * 学员工作履历
 */
class StudentWorkListBean : Serializable {
    var studentWorkId: Int = 0
    var studentId: Long = 0
    var companyName: String? = null
    var companyNameEn: String? = null
    /**
     * 行业 (dictionary key)
     */
    var trade: String? = null
    var department: String? = null
    var departmentEn: String? = null
    var position: String? = null
    var positionEn: String? = null
    /**
     * beginTime and endTime keep 0 unless set, so an open or missing date reads as 0.
     */
    var beginTime: Long = 0
    var endTime: Long = 0
    var workDesc: String? = null
    var workDescEn: String? = null
}
