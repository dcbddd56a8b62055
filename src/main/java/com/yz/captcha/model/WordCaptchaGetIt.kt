/*
 * Captcha response fields, all nullable, with every field but wordList defaulting to null.
 */
package com.yz.captcha.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class WordCaptchaGetIt(
    val originalImageBase64: String? = null,
    val result: Boolean? = null,
    val token: String? = null,
    val secretKey: String? = null,
    val wordList: List<String>?
)
