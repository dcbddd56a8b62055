/*
 * Count of learning days plus one entry per day; dateList stays null until set.
 */
package com.yz.net.bean.study

/**
 * 学习进度: continuous learning days and the watch time of each day.
 */
class StudyLogBean {
    var learnDays: Int = 0
    var dateList: List<DateBean>? = null

    /**
     * Nested without inner, so a DateBean needs no StudyLogBean instance.
     */
    class DateBean {
        /**
         * yyyy-MM-dd
         */
        var stateDate: String? = null

        /**
         * 毫秒
         */
        var watchTime: Long = 0
    }
}
