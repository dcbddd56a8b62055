package com.yz.net.bean.course

/**
 * 课程小节视频
 */
data class CourseVideo(
    var courseVideoId: Long = 0,
    var videoTitle: String? = null,
    var videoUrl: String = "",
    var videoCoverUrl: String? = null,

    /**
     * 视频总时长、当前和上次观看位置（毫秒）
     */
    var totalTime: Long = 0,
    var currentTime: Long = 0,
    var lastCurrentTime: Long = 0,

    /**
     * 可快进到的比例
     */
    var viewRatio: Double = 0.0,

    /**
     * 列表中是否选中、是否正在播放（本地状态）
     */
    var select: Boolean = false,
    var playing: Boolean = false
) {
    // The list code reads the selection flag as isSelect and writes it as select.
    val isSelect: Boolean get() = select
}
