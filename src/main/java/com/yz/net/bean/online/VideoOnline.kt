package com.yz.net.bean.online

/**
 * 试听课视频
 */
data class VideoOnline(

    var onlineTitle: String? = null,

    /**
     * 视频路径
     */
    var onlineUrl: String? = null,

    /**
     * 封面路径
     */
    var onlineCoverUrl: String? = null,

    /**
     * 是否选中(本地)
     */
    var isSelect: Boolean = false,

    /**
     * 是否正在播放(本地)
     */
    var isPlaying: Boolean = false
)
