/*
 * Wraps one shared Gson for JSON to objects and back; parse errors are logged and turned into
 * null.
 */
package com.yz.base.util

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object GsonUtil {

    private val gson = Gson()

    /**
     * null for null or malformed JSON.
     */
    @JvmStatic
    fun <T> jsonToBean(json: String?, cls: Class<T>): T? = if (json == null) null else try {
        gson.fromJson(json, cls)
    } catch (e: Exception) {
        KLog.eLog(e)
        null
    }

    @JvmStatic
    fun <T> jsonToList(json: String?, cls: Class<T>): List<T>? = if (json == null) null else try {
        // The parameterized List<cls> type makes Gson build real cls elements instead of generic
        // maps.
        gson.fromJson<List<T>>(json, TypeToken.getParameterized(List::class.java, cls).type)
    } catch (e: Exception) {
        KLog.eLog(e)
        null
    }

    @JvmStatic
    fun toJsonString(obj: Any?): String = gson.toJson(obj)
}
