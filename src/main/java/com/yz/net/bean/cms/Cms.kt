package com.yz.net.bean.cms

/**
 * A news article (college information).
 */
data class Cms(
    var cmsId: Int = 0,
    var cmsTitle: String? = null,
    var cmsDesc: String? = null,
    var cmsContent: String? = null,
    var cmsIco: String? = null,
    var cmsType: String? = null,
    var cmsCategory: String? = null,
    var clicks: Int? = null,
    var createTime: Long = 0
)
