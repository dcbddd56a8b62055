/*
 * Holds an optional captcha type string, read and written by CaptchaGetOtJsonAdapter.
 */
package com.yz.captcha.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CaptchaGetOt(
  val captchaType: String? = null
)
