/*
 * Checks the app's error reporting in two parts. UserUtils.errorSave sends a report, carrying the
 * saved user's fields and a list of named details, over HTTPS into the exceptionReports table of
 * StandIn's store. CrashHandler writes each uncaught exception to a file under cacheDir/crash and
 * then passes it on to the previous default handler. Reports are sent in the background, so the
 * tests poll the store for up to five seconds. Each test resets StandIn and sets the application
 * context first, and the default uncaught handler is cleared afterwards so that a handler set in
 * one test does not reach the next.
 */
package com.example.totomohiro.hnstudy.utils

import com.yz.base.ContextHolder
import com.example.totomohiro.hnstudy.idleUntil
import com.yz.base.util.KLog
import com.yz.base.util.SpUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import standin.StandIn
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ExceptionReportTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        StandIn.reset()
        ContextHolder.setApplicationContext(app)
    }

    @After
    fun tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(null)
    }

    /**
     * Waits until the table holds count rows or five seconds have passed. It then copies the table
     * under the store's lock and asserts exactly count rows, so an extra report also fails the
     * test.
     */
    private fun reports(count: Int): List<Map<String, Any?>> {
        val store = StandIn.start().store
        val end = System.currentTimeMillis() + 5000
        while (store.table("exceptionReports").size < count && System.currentTimeMillis() < end) Thread.sleep(20)
        return synchronized(store) { store.table("exceptionReports").toList() }.also { assertEquals(count, it.size) }
    }

    /**
     * Flattens the report's detailInfo list of name and value pairs into a map. Values are turned
     * into strings, so the play position 1234L reads as 1234.
     */
    @Suppress("UNCHECKED_CAST")
    private fun details(report: Map<String, Any?>) =
        (report["detailInfo"] as List<Map<String, Any?>>).associate { it["detailName"].toString() to it["detailValue"]?.toString() }

    @Test
    fun exceptionReportCarriesTheUserTheInfoAndThePlayPositionWhenGiven() {
        // commit() writes synchronously, so the user fields are in place before errorSave reads
        // them.
        SpUtil.getEditor("user").putString("userId", "u7").putString("name", "张三")
            .putString("mobile", "13800000001").putString("className", "一班").commit()

        UserUtils.errorSave(1, "高等数学", "第一节", "播放失败", 1234L)
        val video = reports(1)[0]
        assertEquals("1", video["exceptionType"].toString())
        assertEquals("u7", video["userId"])
        assertEquals("张三", video["studentName"])
        assertEquals("13800000001", video["phoneNum"])
        assertEquals("一班", video["className"])
        val videoDetails = details(video)
        assertEquals("高等数学", videoDetails["课程名字"])
        assertEquals("第一节", videoDetails["视频名字"])
        assertEquals("1234", videoDetails["当前播放时间"])
        assertEquals("播放失败", videoDetails["异常信息"])

        // The two-argument form carries no course, video or play-position details. Its report is
        // the second row because rows from this test accumulate.
        UserUtils.errorSave(2, "上传失败")
        val upload = details(reports(2)[1])
        assertEquals("上传失败", upload["异常信息"])
        assertFalse(upload.containsKey("当前播放时间"))
        assertFalse(upload.containsKey("课程名字"))
    }

    @Test
    fun exceptionReportGoesOverHttps() {
        // Debug logging is switched on so that the request URL appears in ShadowLog. It is
        // switched off again in finally so later tests keep logging quiet.
        KLog.DEBUG = true
        try {
            UserUtils.errorSave(2, "上传失败")
            idleUntil("the report's log") {
                ShadowLog.getLogs().any { it.msg.contains("https://exc.school.example/platform/exceptionInfo/save") }
            }
        } finally {
            KLog.DEBUG = false
        }
    }

    @Test
    fun uncaughtCrashIsWrittenToTheCrashLogAndPassedOn() {
        // CrashHandler must already be the default handler when a test starts.
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler())
        var passedOn: Throwable? = null
        Thread.setDefaultUncaughtExceptionHandler { _, e -> passedOn = e }
        // init() runs after the test's own handler is set, so CrashHandler takes that handler as
        // the one to pass crashes on to.
        CrashHandler.getInstance().init()
        val crash = IllegalStateException("boom")
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), crash)

        assertSame(crash, passedOn)
        // Exactly one file is expected, so one uncaught exception produces one crash log.
        val logs = File(app.cacheDir, "crash").listFiles().orEmpty()
        assertEquals(1, logs.size)
        val text = logs[0].readText()
        assertTrue(text.contains("IllegalStateException: boom"))
        assertTrue(text.contains("versionName=2.3.0"))
    }
}
