package com.yz.captcha.model

import com.squareup.moshi.JsonClass

/**
 * A block-puzzle captcha as the server sends it: the background with the hole and the piece (both
 * base64 images), the token of this captcha and the key the answer is encrypted with.
 */
@JsonClass(generateAdapter = true)
data class CaptchaGetIt(
    val originalImageBase64: String? = null,
    val point: Point? = null,
    val jigsawImageBase64: String? = null,
    val token: String? = null,
    val result: Boolean? = null,
    val opAdmin: Boolean? = null,
    val secretKey: String? = null
)
