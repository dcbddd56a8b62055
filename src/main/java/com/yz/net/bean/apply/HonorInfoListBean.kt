/*
 * One honour of a student, Serializable for Bundle or Intent extras, with English twins of the
 * name, authority and description.
 */
package com.yz.net.bean.apply

import java.io.Serializable

/**
 * 学员所获荣誉
 */
class HonorInfoListBean : Serializable {
    var studentHonorId: Int = 0
    var studentId: Long = 0
    var honorName: String? = null
    var honorNameEn: String? = null
    /**
     * getTime keeps 0 unless set.
     */
    var getTime: Long = 0
    var authority: String? = null
    var authorityEn: String? = null
    var honorDesc: String? = null
    var honorDescEn: String? = null
}
