/*
 * Reads and clears SharedPreferences files by name; every getter opens the file through the
 * application context, and logged-in state comes from the token alone, so clearing "user" logs
 * out.
 */
package com.yz.base.util

import android.content.Context
import android.content.SharedPreferences
import com.yz.base.ContextHolder

/**
 * SharedPreferences by name. The login lives in "user" (token, token_type, refresh_token, ...);
 * both the property and the function spellings are offered.
 */
object SpUtil {

    private const val USER = "user"

    val isLogin: Boolean
        @JvmName("isLoginValue") get() = isLogin()

    val user: SharedPreferences
        @JvmName("userValue") get() = getUser()

    val teacher: String?
        @JvmName("teacherValue") get() = getTeacher()

    @JvmStatic
    fun getSp(name: String): SharedPreferences =
        ContextHolder.applicationContext.getSharedPreferences(name, Context.MODE_PRIVATE)

    @JvmStatic
    fun getEditor(name: String): SharedPreferences.Editor = getSp(name).edit()

    @JvmStatic
    fun getUser(): SharedPreferences = getSp(USER)

    /**
     * Logged in while a token is saved.
     */
    @JvmStatic
    fun isLogin(): Boolean = !getToken().isNullOrEmpty()

    @JvmStatic
    fun getToken(): String? = getUser().getString("token", null)

    /**
     * The contact teacher saved with the config.
     */
    @JvmStatic
    fun getTeacher(): String? = getSp("config").getString("contact_teacher", null)

    /**
     * Drops the saved login and user data.
     */
    @JvmStatic
    fun logout() {
        // clear removes every key in "user", not just the token; apply changes memory at once and
        // writes to disk in the background.
        getEditor(USER).clear().apply()
    }

    /**
     * Drops the remembered account (phone number).
     */
    @JvmStatic
    fun removeAccount() {
        getEditor("phone").clear().apply()
    }
}
