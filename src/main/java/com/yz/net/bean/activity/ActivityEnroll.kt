package com.yz.net.bean.activity

/**
 * 社团活动：报名记录
 */
data class ActivityEnroll(

    /**
     * 报名人姓名
     */
    var name: String? = null,

    /**
     * 报名时间(毫秒)
     */
    var createTime: Long = 0
)
