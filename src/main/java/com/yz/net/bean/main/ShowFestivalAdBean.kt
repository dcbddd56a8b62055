package com.yz.net.bean.main

/**
 * 广告弹窗
 */
data class ShowFestivalAdBean(
    /**
     * 图片路径（CDN）
     */
    var url: String = "",

    /**
     * 点击图片打开的页面
     */
    var link: String = ""
)
