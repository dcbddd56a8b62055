package com.yz.net.bean.course

/**
 * 课程
 */
data class Course(
    var courseId: Long = 0,
    var courseName: String? = null,
    var courseTitle: String? = null,
    var courseCoverUrl: String? = null,
    var courseDesc: String? = null,
    var courseDetail: String? = null,

    /**
     * 课程类型：1 必修，2 公开，3 选修，4 语言
     */
    var courseType: Int = 0,

    /**
     * 课程集合：0 单一课程，1 一系列课程
     */
    var courseSource: Int = 0,

    /**
     * 是否已开课：1 是
     */
    var begin_enable: Int = 0,
    var begin_month: String? = null,
    var progressData: VideoLogBean? = null,
    var lastWatchInfo: VideoLogBean? = null,
    var score: String? = null,

    /**
     * 空：无作业；"1" 已提交作业
     */
    var hasHomeWork: String? = null,
    var hwscore: String = "",

    /**
     * 是否有证书：1 有
     */
    var cert: Int = 0,

    /**
     * 附件，逗号分隔
     */
    var attach: String? = null,

    /**
     * 直播状态：w 未开播，o 直播中，e 已结束
     */
    var liveStatus: String? = null,
    var beginTime: Long = 0,
    var professor: String? = null,
    var professorDesc: String? = null,

    /**
     * 关注人数
     */
    var focus: Int = 0,

    /**
     * 是否已关注：0 否
     */
    @set:JvmName("setIsFocus")
    var isFocus: Int = 0
)
