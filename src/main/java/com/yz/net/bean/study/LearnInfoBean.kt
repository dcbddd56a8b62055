/*
 * Four counters taken as they come from the answer, each zero until set.
 */
package com.yz.net.bean.study

/**
 * 学习数据: notes, courses, lessons and learning days of the student.
 */
class LearnInfoBean {
    var videoNoteCount: Int = 0
    var learnCourseNum: Int = 0
    var learnVideoNum: Int = 0
    var learnDays: Int = 0
}
