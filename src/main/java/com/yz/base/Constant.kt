/*
 * Collects app-wide constants: time values, string keys and messages, storage permission sets and
 * document MIME types.
 */
package com.yz.base

import android.Manifest

/**
 * @description: 全局常量
 */
object Constant {
    const val DELAY_TIME: Long = 30000
    const val MAX_TIME: Long = 86400000
    const val TIMEOUT: Long = 600
    const val CLICK_DELAY_TIME = 1500
    const val MOVE_FACTOR = 0.5f
    const val ANIM_TIME: Long = 200
    //the http request header
    const val AUTHORIZATION = "Authorization"
    const val KEY_CODE = "code"
    const val KEY_MESSAGE = "message"
    //primary
    const val KEY_DATA = "data"

    //other
    const val KEY_CONTENT = "n_content"
    const val KEY_EXTRAS = "n_extras"
    const val WX_APP_ID = "YOUR_WX_APP_ID"
    const val KEY_TITLE = "n_title"
    /**
     * Arrays are mutable, so any caller can change the elements of these shared permission lists.
     */
    val STORAGE_PERMISSION: Array<String> = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )
    /**
     * Same as STORAGE_PERMISSION, plus MANAGE_EXTERNAL_STORAGE.
     */
    val R_STORAGE_PERMISSION: Array<String> = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.MANAGE_EXTERNAL_STORAGE
    )
    const val KEY_MSGID = "msg_id"
    const val KEY_WHICH_PUSH_SDK = "rom_type"
    /**
     * Opening characters of a JSON array and a JSON object.
     */
    const val JA = "["
    const val JO = "{"
    const val KEY_ERROR_DESCRIPTION = "error_description"
    const val FULL_AUTHENTICATION = "Full authentication is required to access this resource"
    const val INFINITE_OR_NAN = "Infinite or NaN"

    /**
     * The literal text null, not a null reference.
     */
    const val NULL_STR = "null"

    const val DAY = "daily"
    const val MONTH = "monthly"
    const val YEAR = "yearly"
    const val DETAIL_NAME = "detailName"
    const val DETAIL_VALUE = "detailValue"

    /**
     * A mutable list shared by the whole app, so any caller's additions or removals are seen
     * everywhere. It holds legacy and OpenXML word-processing, presentation and spreadsheet types,
     * plus PDF.
     */
    val wordAndPdfMimeTypes = mutableListOf(
        "application/msword",
        "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
        "application/vnd.openxmlformats-officedocument.presentationml.presentation",
        "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
        "application/pdf",
    )
}
