package com.yz.net.bean

/**
 * Rich-text page (business pictures) of the activity service.
 */
data class BusinessPics(
    var id: Int = 0,
    var status: Int? = null,
    var businessTitle: String? = null,
    var mainPic: String? = null,
    var businessDetail: String? = null
)
