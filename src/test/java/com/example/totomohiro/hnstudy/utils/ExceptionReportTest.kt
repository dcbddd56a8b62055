package com.example.totomohiro.hnstudy.utils

import com.example.totomohiro.hnstudy.app.App
import com.yz.base.ContextHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = App::class)
class ExceptionReportTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        ContextHolder.setApplicationContext(app)
    }

    @After
    fun tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(null)
    }

    @Test
    fun uncaughtCrashIsWrittenToTheCrashLogAndPassedOn() {
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler())
        var passedOn: Throwable? = null
        Thread.setDefaultUncaughtExceptionHandler { _, e -> passedOn = e }
        CrashHandler.getInstance().init()
        val crash = IllegalStateException("boom")
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), crash)

        assertSame(crash, passedOn)
        val logs = File(app.cacheDir, "crash").listFiles().orEmpty()
        assertEquals(1, logs.size)
        val text = logs[0].readText()
        assertTrue(text.contains("IllegalStateException: boom"))
        assertTrue(text.contains("versionName=2.3.0"))
    }
}
