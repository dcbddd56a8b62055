package com.yz.net.bean.course

/**
 * 课程学习记录
 */
data class VideoLogBean(
    var courseVideoId: Long = 0,

    /**
     * 课程完成时间
     */
    var finish_time: Long = 0,

    /**
     * 已完成小节数
     */
    var finish_count: Int = 0,

    /**
     * 小节总数
     */
    var total_count: Int = 0,

    /**
     * 总用时（毫秒）
     */
    var sum_time: Long = 0
)
