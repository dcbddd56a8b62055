package com.yz.net.bean.main

/**
 * 节日弹窗
 */
data class FestivalInfoBean(
    var id: Long = 0,

    /**
     * 图片路径（CDN）
     */
    var url: String = ""
)
