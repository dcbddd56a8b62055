/*
 * Cover image, link and title of one shop banner, keyed by an Int id.
 */
package com.yz.net.bean.main.home

data class HomeShopBannerBean(
    var id: Int = 0,
    var coverImage: String = "",
    var url: String = "",
    var title: String? = null
)
