/*
 * Formats and parses dates with patterns, and turns millisecond durations into readable strings.
 * Every pattern-based call goes through getSimpleDateFormat, which keeps one formatter per thread
 * and switches its pattern on each call. Errors end in fallbacks instead of exceptions: the
 * current date, an empty string, or a calendar left at the current moment.
 */
package com.yz.base.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Formatter
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * 时间转换工具类
 */
object DateTimeUtils {
    const val FORMAT_1 = "yyyy-MM-dd HH:mm:ss"
    const val FORMAT_2 = "yyyy"
    const val FORMAT_3 = "HH:mm"
    const val FORMAT_4 = "yyyy年M月d日 EEEEE"
    const val FORMAT_5 = "yyyy-MM-dd"
    const val FORMAT_6 = "yyyy年MM月dd日"
    const val FORMAT_7 = "MM-dd"
    private const val FORMAT_8 = "yyyy "
    private const val FORMAT_9 = "MM "
    private const val FORMAT_10 = "dd "
    const val FORMAT_13 = "yyyy-MM-dd HH:mm"
    const val FORMAT_14 = "yyyy-MM"
    const val FORMAT_16 = "yyyy年MM月dd日 HH:mm"
    const val FORMAT_17 = "yyyyMMddHHmm"

    @Volatile
    private var dateFormatThreadLocal = ThreadLocal<SimpleDateFormat>()

    /**
     * Reuses one SimpleDateFormat per thread, created with the first pattern requested;
     * applyPattern sets the requested pattern on every call, so one thread can alternate patterns.
     */
    private fun getSimpleDateFormat(format: String): SimpleDateFormat {
        var sdf = dateFormatThreadLocal.get()
        if (sdf == null) {
            sdf = SimpleDateFormat(format, Locale.getDefault())
            dateFormatThreadLocal.set(sdf)
        }
        sdf!!.applyPattern(format)
        return sdf
    }

    /**
     * 将时间转换成日期格式
     */
    @JvmStatic
    fun timeToDate(format: String, time: String?): Date {
        // A null or unparsable time returns the current date instead of throwing.
        return try {
            val sdf = getSimpleDateFormat(format)
            sdf.parse(time ?: "")
        } catch (e: Exception) {
            Date()
        }
    }

    /**
     * 将指定格式的日期转换为时间格式
     */
    @JvmStatic
    fun dateToTime(format: String, date: Date? = Date()): String {
        return try {
            val sdf = getSimpleDateFormat(format)
            sdf.format((date ?: "") as Date)
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * 时间戳转换成指定格式
     */
    @JvmStatic
    fun timeFormat(format: String, time: Long): String {
        return try {
            val date = Date(time)
            dateToTime(format, date)
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * 筛选器的开始时间
     */
    // 区间管理：：此刻-100年
    @JvmStatic
    fun getStarTime(): Calendar {
            val calendar = Calendar.getInstance()
            try {
                val date = Date()
                // Reads the current year, month and day through patterns that end in a space,
                // trims them, and sets the calendar to the same day 100 years earlier. The month
                // is reduced by one because Calendar months start at zero. The time of day stays
                // that of now.
                calendar[dateToTime(FORMAT_8, date).trim().toInt() - 100, dateToTime(FORMAT_9, date).trim().toInt() - 1] = dateToTime(FORMAT_10, date).trim().toInt()
            } catch (e: Exception) {
                KLog.eLog(e)
            }
            return calendar
        }

    /**
     * 筛选器的结束时间
     */
    // 区间管理：：此刻+100年
    @JvmStatic
    fun getEndTime(): Calendar {
            val calendar = Calendar.getInstance()
            try {
                val date = Date()
                // Same as getStarTime, but 100 years ahead.
                calendar[dateToTime(FORMAT_8, date).trim().toInt() + 100, dateToTime(FORMAT_9, date).trim().toInt() - 1] = dateToTime(FORMAT_10, date).trim().toInt()
            } catch (e: Exception) {
                KLog.eLog(e)
            }
            return calendar
        }

    fun wholeMinutes(time: Long): Int {
        // Whole seconds are truncated first, e.g. 125999 ms gives 125 s and 2 minutes.
        val totalSeconds = (time / 1000).toInt()
        return totalSeconds / 60
    }

    fun wholeHours(time: Long): Int {
        val totalSeconds = (time / 1000).toInt()
        return totalSeconds / 3600
    }

    fun stringForTime(timeMs: Long): String {
        val formatBuilder = StringBuilder()
        val formatter = Formatter(formatBuilder, Locale.getDefault())
        val totalSeconds = timeMs / 1000
        val seconds = totalSeconds % 60
        val minutes = totalSeconds / 60 % 60
        val hours = totalSeconds / 3600
        formatBuilder.setLength(0)
        // For example, 3725000 ms gives 1 h 2 min 5 s and "1:02:05", while 65000 ms has no hours
        // and gives "01:05".
        return if (hours > 0) formatter.format("%d:%02d:%02d", hours, minutes, seconds)
                .toString() else formatter.format("%02d:%02d", minutes, seconds).toString()
    }

    /*
    @param milliseconds = seconds * 1000
     */
    fun millisecondForHour(milliseconds: Long): String {
        val hour = TimeUnit.MILLISECONDS.toHours(milliseconds)
        // Minutes left after whole hours: 5400000 ms is 1 h and 90 min in total, so 30 and
        // "01,30"; under an hour, e.g. 1800000 ms gives "0,30".
        val minutes = (TimeUnit.MILLISECONDS.toMinutes(milliseconds)
                - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(milliseconds)))
        return if (hour > 0) {
            String.format(Locale.getDefault(), "%02d,%02d", hour, minutes)
        } else {
            String.format(Locale.getDefault(), "0,%02d", minutes)
        }
    }

    /**
     * @param aliveTime:注意为毫秒
     * @return:格式为："xx天xx小时xx分钟"
     */
    fun daysHoursMinutes(aliveTime: Long): String {
        // Takes off days, then hours, then minutes. Seconds are dropped and zero parts are
        // skipped, e.g. 90061000 ms gives "1天1小时1分钟" and 30000 ms gives "0分钟".
        val days = aliveTime / (24 * 60 * 60 * 1000)
        val leaveHours = aliveTime - days * (24 * 60 * 60 * 1000)
        val hours = leaveHours / (60 * 60 * 1000)
        val leaveMinute = leaveHours - hours * (60 * 60 * 1000)
        val minutes = leaveMinute / (60 * 1000)
        val sb = StringBuilder()
        if (days > 0) {
            sb.append(days)
            sb.append("天")
        }
        if (hours > 0) {
            sb.append(hours)
            sb.append("小时")
        }
        if (minutes > 0) {
            sb.append(minutes)
            sb.append("分钟")
        }
        return sb.toString().ifEmpty { "0分钟" }
    }

    /**
     * @param intervals:向前推移间隔
     * @return:格式为："xx-xx"
     */
    fun getPastDaysList(intervals: Int): ArrayList<String> {
        val valueList = ArrayList<String>()
        (0 until intervals).forEach {
            val cal = Calendar.getInstance()
            // Calendar is lenient by default, so stepping back past day 1 of the year lands in the
            // previous year.
            cal[Calendar.DAY_OF_YEAR] = cal[Calendar.DAY_OF_YEAR] - it
            valueList.add(dateToTime(FORMAT_7, cal.time))
        }
        // Entries are built from today backwards, so reversing puts the oldest day first;
        // intervals 3 gives day-before-yesterday, yesterday, today.
        valueList.reverse()
        return valueList
    }

    /**
     * @return:格式为："1900-01-01"
     */
    fun getPastDate(past: Int): String {
        val cal = Calendar.getInstance()
        // A negative past moves the date forward.
        cal[Calendar.DAY_OF_YEAR] = cal[Calendar.DAY_OF_YEAR] - past
        return dateToTime(FORMAT_5, cal.time)
    }
}
