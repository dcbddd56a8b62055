package com.yz.net.bean.course

/**
 * 课程小节的观看进度。The order of the properties is the order the callers destructure them in.
 */
data class VideoPositionBean(

    /**
     * 当前观看位置(毫秒)
     */
    var currentTime: Long = 0,

    /**
     * 视频总时长(毫秒)
     */
    var totalTime: Long = 0,

    /**
     * 上次观看位置(毫秒)
     */
    var lastCurrentTime: Long = 0,

    /**
     * 已观看比例(0~1)
     */
    var viewRatio: Double = 0.0,

    var courseVideoId: Long = 0
)
