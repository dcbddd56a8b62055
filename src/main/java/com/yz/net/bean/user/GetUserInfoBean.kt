/*
 * Data class of user profile strings; every property has a default, so it can be built with no
 * arguments.
 */
package com.yz.net.bean.user

data class GetUserInfoBean(
    var userId: String = "",
    var username: String = "",
    var mobile: String = "",
    var headPic: String = "",
    var platform: String = "",
    var registrationId: String = "",
)
