/*
 * Installs itself as the process-wide uncaught exception handler and chains to whatever handler
 * was there before. On a crash it logs the throwable, writes a report file with version, device
 * and thread details, and then hands the same thread and throwable to the earlier handler. init
 * must be called early, on the single lazily made instance from getInstance.
 */
package com.example.totomohiro.hnstudy.utils

import android.os.Build
import com.example.totomohiro.hnstudy.BuildConfig
import com.yz.base.ContextHolder
import com.yz.base.util.DateTimeUtils
import com.yz.base.util.KLog
import java.io.File
import java.io.PrintWriter

/**
 * 异常处理：未捕获的异常连同版本和设备信息写入 cacheDir/crash 下的日志文件，再交给原来的默认处理器
 */
class CrashHandler private constructor() : Thread.UncaughtExceptionHandler {
    private var defaultHandler: Thread.UncaughtExceptionHandler? = null

    fun init() {
        val current = Thread.getDefaultUncaughtExceptionHandler()
        // Skipping a second install keeps defaultHandler from pointing at this object, which would
        // make uncaughtException call itself without end.
        if (current === this) return
        defaultHandler = current
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        KLog.eLog(throwable)
        saveCrashInfo(thread, throwable)
        // The report is written before handing on, because the earlier handler may end the
        // process. With no earlier handler, nothing more happens.
        defaultHandler?.uncaughtException(thread, throwable)
    }

    private fun saveCrashInfo(thread: Thread, throwable: Throwable) {
        try {
            val dir = File(ContextHolder.applicationContext.cacheDir, "crash")
            if (!dir.exists()) dir.mkdirs()
            val time = DateTimeUtils.dateToTime("yyyy-MM-dd-HH-mm-ss")
            PrintWriter(File(dir, "crash-$time.log")).use {
                it.println("time=$time")
                it.println("versionName=${BuildConfig.VERSION_NAME}")
                it.println("versionCode=${BuildConfig.VERSION_CODE}")
                it.println("brand=${Build.MANUFACTURER}")
                it.println("model=${Build.MODEL}")
                it.println("android=${Build.VERSION.RELEASE}")
                it.println("thread=${thread.name}")
                throwable.printStackTrace(it)
            }
        } catch (e: Exception) {
            // A failure while writing is only logged, so the crash still reaches the earlier
            // handler.
            KLog.eLog(e)
        }
    }

    companion object {
        private val holder by lazy { CrashHandler() }

        @JvmStatic
        fun getInstance(): CrashHandler = holder
    }
}
