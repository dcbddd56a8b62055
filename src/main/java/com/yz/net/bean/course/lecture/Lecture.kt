package com.yz.net.bean.course.lecture

/**
 * A recorded lecture video.
 */
data class Lecture(
    var lectureId: Int = 0,
    var lectureName: String? = null,
    var lectureCoverUrl: String = "",
    var lectureUrl: String? = null,
    var lectureDesc: String? = null,
    var professor: String? = null
)
