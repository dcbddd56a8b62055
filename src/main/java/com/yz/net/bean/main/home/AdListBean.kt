package com.yz.net.bean.main.home

/**
 * Top banner ad. linkType 0 opens link, otherwise videoUrl is played.
 */
data class AdListBean(
    var adId: Long = 0,
    var title: String? = null,
    var linkType: Int = 0,
    var link: String = "",
    var mobileImgUrl: String = "",
    var videoUrl: String = ""
)
