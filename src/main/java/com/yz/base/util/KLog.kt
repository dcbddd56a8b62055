/*
 * Writes Android log messages only while DEBUG is true, and prefixes each with the file, line and
 * method of the code that called KLog. Every public method passes to dealLog a tag of "KLog" or
 * "KLog <tag>" and a private level code. dealLog picks the Log call for that code, and location
 * walks the current stack to find the caller.
 */
package com.yz.base.util

import android.util.Log

object KLog {
    /**
     * Private level codes, used only to choose the Log method in dealLog.
     */
    private const val V = 0x1
    private const val D = 0x2
    private const val I = 0x3
    private const val W = 0x4
    private const val E = 0x5
    private const val JSON = 0x6
    private val CLASS_NAME = KLog::class.java.name

    /**
     * debug开关，默认关闭
     */
    var DEBUG = false
    private const val TAG = "KLog"
    private val LINE_SEPARATOR = System.lineSeparator()

    // verbose log
    fun vLog(msg: String?) {
        dealLog("$TAG", msg, null, V)
    }

    // debug log
    @JvmStatic
    fun dLog(msg: String?) {
        dealLog("$TAG", msg, null, D)
    }

    @JvmStatic
    fun dLog(tag: String, msg: String?) {
        dealLog("$TAG $tag", msg, null, D)
    }

    // info log
    @JvmStatic
    fun iLog(tag: String, msg: String?) {
        dealLog("$TAG $tag", msg, null, I)
    }

    // json log
    fun jsonLog(msg: String?, tag: String) {
        // Takes the message before the tag, unlike the other tagged methods.
        dealLog("$TAG $tag", msg, null, JSON)
    }

    // warn log
    fun wLog(msg: String?) {
        dealLog("$TAG", msg, null, W)
    }

    // error log
    @JvmStatic
    fun eLog(msg: String?) {
        dealLog("$TAG", msg, null, E)
    }

    // error log
    @JvmStatic
    fun eLog(tag: String, msg: String?) {
        dealLog("$TAG $tag", msg, null, E)
    }

    // error log
    @JvmStatic
    fun eLog(t: Throwable?) {
        dealLog("$TAG", null, t, E)
    }

    private fun dealLog(tag: String, msg: String?, t: Throwable?, type: Int) {
        if (!DEBUG) {
            return
        }
        // A null message is logged as "execute", so a call without a message still records where
        // it happened.
        val s = location() + LINE_SEPARATOR + (msg ?: "execute")
        if (type == V) {
            Log.v(tag, s)
        } else if (type == D) {
            Log.d(tag, s)
        } else if (type == I) {
            Log.i(tag, s)
        } else if (type == W) {
            Log.w(tag, s)
        } else if (type == E) {
            // With a throwable, the text also gets the first two frames of its stack trace when
            // there is more than one, and the throwable itself is passed to Log.e.
            if (t != null) {
                val stack = t.stackTrace
                Log.e(tag, if (stack.size > 1) {
                    "$s  ${stack[0]}  ${stack[1]}"
                } else s, t)
            } else Log.e(tag, s)
        } else if (type == JSON) {
            // Logged at info level: the text is not parsed, only split on line separators and
            // written line by line between two fixed lines.
            Log.i(tag, "\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550")
            val items = s.split(LINE_SEPARATOR)
            for (item in items) {
                Log.i(tag, item)
            }
            Log.i(tag, "\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550")
        }
    }

    /**
     * 流程方法位置
     *
     * @return 当前的流程方法位置
     */
    private fun location(): String {
        return try {
            // Skips frames until the first one from KLog, then returns the first later frame
            // outside KLog, e.g. "[ (MainActivity.kt:42)#onCreate ] ". startsWith also counts
            // nested classes of KLog as KLog frames. If no frame matches or an exception occurs,
            // the result is an empty string.
            val stes = Thread.currentThread().stackTrace
            var isFound = false
            for (ste in stes) {
                val isKLogClass = ste.className.startsWith(CLASS_NAME)
                if (isFound) {
                    if (!isKLogClass) {
                        return "[ (" + ste.fileName + ":" + ste.lineNumber + ")#" + ste.methodName + " ] "
                    }
                } else if (isKLogClass) {
                    isFound = true
                }
            }
            ""
        } catch (e: Exception) {
            ""
        }
    }
}
