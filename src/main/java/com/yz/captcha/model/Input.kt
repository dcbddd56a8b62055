/*
 * Mutable holder of a T payload, a nullable code and two nullable flags.
 */
package com.yz.captcha.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class Input<T> {
  var repData: T? = null

  var repCode: String? = null

  var success: Boolean? = null

  var error: Boolean? = null
}
