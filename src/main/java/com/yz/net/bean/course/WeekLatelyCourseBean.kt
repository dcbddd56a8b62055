/*
 * Pairs a course list with a count kept apart from the list's own size.
 */
package com.yz.net.bean.course

data class WeekLatelyCourseBean(
    var weekLatelyCourses: MutableList<Course>? = null,
    var weekLatelyCourseCount: Int = 0
)
