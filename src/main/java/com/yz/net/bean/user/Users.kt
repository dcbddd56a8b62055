package com.yz.net.bean.user

/**
 * 用户（活动平台）
 */
data class Users(
    var xyUserId: String? = null
)
