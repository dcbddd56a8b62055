/*
 * Nullable captcha type, point JSON and token, mapped to and from JSON by Moshi.
 */
package com.yz.captcha.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CaptchaCheckOt(
  val captchaType: String? = null,
  val pointJson: String? = null,
  val token: String? = null,
)
