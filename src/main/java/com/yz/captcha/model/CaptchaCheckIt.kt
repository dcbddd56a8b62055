/*
 * Nullable captcha check result fields, mapped to and from JSON by Moshi.
 */
package com.yz.captcha.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CaptchaCheckIt(
  val captchaType: String? = null,
  val token: String? = null,
  val result: Boolean? = null,
  val opAdmin: Boolean? = null,
)
