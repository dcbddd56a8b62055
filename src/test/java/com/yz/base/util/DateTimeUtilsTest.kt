/*
 * Plain JVM checks of DateTimeUtils. They cover parsing and formatting with its FORMAT constants,
 * duration text, the picker's range of a hundred years either side of today, and lists of past
 * days.
 */
package com.yz.base.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Calendar
import java.util.Date

class DateTimeUtilsTest {

    @Test
    fun parsesAndFormatsDates() {
        val date = DateTimeUtils.timeToDate(DateTimeUtils.FORMAT_1, "2024-03-05 14:07:09")
        assertEquals("2024-03-05 14:07", DateTimeUtils.dateToTime(DateTimeUtils.FORMAT_13, date))
        assertEquals("2024-03-05", DateTimeUtils.timeFormat(DateTimeUtils.FORMAT_5, date.time))
        // A null date formats to an empty string rather than throwing.
        assertEquals("", DateTimeUtils.dateToTime(DateTimeUtils.FORMAT_5, null))
        // unparseable text gives the current time
        assertTrue(System.currentTimeMillis() - DateTimeUtils.timeToDate(DateTimeUtils.FORMAT_5, "x").time < 5000)
    }

    @Test
    fun formatsDurations() {
        // 3725000 ms is 1 h 2 min 5 s, so an hour field appears. 65000 ms has no hours and shows
        // zero-padded minutes and seconds.
        assertEquals("1:02:05", DateTimeUtils.stringForTime(3725000))
        assertEquals("01:05", DateTimeUtils.stringForTime(65000))
        // 90060000 ms is 1 day, 1 hour and 1 minute. Anything under a minute gives 0 minutes.
        assertEquals("1天1小时1分钟", DateTimeUtils.daysHoursMinutes(90060000))
        assertEquals("0分钟", DateTimeUtils.daysHoursMinutes(59000))
        // 5400000 ms is 1.5 h, so the hours and minutes come out as 01 and 30 joined by a comma.
        assertEquals("01,30", DateTimeUtils.millisecondForHour(5400000))
        assertEquals(2, DateTimeUtils.wholeMinutes(125000))
        // Whole units truncate: 7199999 ms is just under 2 h and counts as 1 hour.
        assertEquals(1, DateTimeUtils.wholeHours(7199999))
    }

    @Test
    fun pickerRangeAndPastDaysCountFromToday() {
        val year = Calendar.getInstance()[Calendar.YEAR]
        assertEquals(year - 100, DateTimeUtils.getStarTime()[Calendar.YEAR])
        assertEquals(year + 100, DateTimeUtils.getEndTime()[Calendar.YEAR])
        // Three entries ending with today, with today as the last one.
        val days = DateTimeUtils.getPastDaysList(3)
        assertEquals(3, days.size)
        assertEquals(DateTimeUtils.dateToTime(DateTimeUtils.FORMAT_7, Date()), days.last())
        assertEquals(DateTimeUtils.dateToTime(DateTimeUtils.FORMAT_5, Date()), DateTimeUtils.getPastDate(0))
    }
}
