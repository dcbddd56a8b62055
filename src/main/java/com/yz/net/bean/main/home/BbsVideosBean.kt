/*
 * Image, link and title of one video entry, all nullable and null by default.
 */
package com.yz.net.bean.main.home

data class BbsVideosBean(
    var imgUrl: String? = null,
    var url: String? = null,
    var title: String? = null
)
