package com.yz.net.bean.activity

/**
 * An event (activity) users can enrol in.
 */
data class Activity(
    var id: Int = 0,
    var status: Int = 0,
    var enroll: Boolean? = null,
    var activityName: String? = null,
    var contact: String = "",
    var createTime: Long = 0,
    var visitNum: Int = 0,
    var activityDetailInfo: String? = null,
    var activityDate: Long = 0,
    var activityEndDate: Long = 0,
    var closingDate: Long = 0,
    var enrollFee: Double = 0.0,
    var enrollFeeUser: Double = 0.0,
    var activityAddress: String? = null,
    var activityEnrollDOS: MutableList<ActivityEnroll>? = null,
    var hot: Int = 0,
    var activityPublicize: String? = null,
    var maxPeopleNum: Int = 0,
    var enrollNum: Int = 0,
    var activityType: String = "",
    var staerTime: String? = null,
    var endTime: String? = null
)
