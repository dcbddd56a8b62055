/*
 * Pair of nullable double coordinates, each defaulting to null when omitted.
 */
package com.yz.captcha.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Point(
  val x: Double? = null,
  val y: Double? = null
)
