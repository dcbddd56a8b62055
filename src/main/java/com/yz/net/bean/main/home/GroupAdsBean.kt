/*
 * Image, link and title of one group ad; image and link default to empty strings.
 */
package com.yz.net.bean.main.home

data class GroupAdsBean(
    var imgUrl: String = "",
    var url: String = "",
    var title: String? = null
)
