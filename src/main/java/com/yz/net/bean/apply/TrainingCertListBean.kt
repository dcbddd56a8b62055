/*
 * One training certificate of a student, Serializable, with English twins of name, issuing agency
 * and introduction.
 */
package com.yz.net.bean.apply

import java.io.Serializable

/**
 * 学员培训认证
 */
class TrainingCertListBean : Serializable {
    var studentTrainingCertId: Int = 0
    var studentId: Long = 0
    var certificationName: String? = null
    var certificationNameEn: String? = null
    /**
     * getTime keeps 0 unless set.
     */
    var getTime: Long = 0
    var issuingAgency: String? = null
    var issuingAgencyEn: String? = null
    var introduction: String? = null
    var introductionEn: String? = null
}
