/*
 * Moshi adapter that reads and writes CaptchaCheckIt as a JSON object with the keys captchaType,
 * token, result and opAdmin. fromJson walks the object once. It matches each key by its index in
 * options, decodes values with shared nullable string and boolean adapters, and records in a bit
 * mask which keys were present. It builds the result directly when all four keys appeared, and
 * otherwise through the data class's defaults constructor, found by reflection and cached in
 * constructorRef.
 */
package com.yz.captcha.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CaptchaCheckItJsonAdapter(
  moshi: Moshi
) : JsonAdapter<CaptchaCheckIt>() {
  /**
   * The order here sets the indexes that selectName returns, which the when branches in fromJson
   * match on.
   */
  private val options: JsonReader.Options = JsonReader.Options.of(
      "captchaType", "token", "result",
      "opAdmin")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "captchaType")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "result")

  @Volatile
  private var constructorRef: Constructor<CaptchaCheckIt>? = null

  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("CaptchaCheckIt").append(')')
   }

  override fun fromJson(reader: JsonReader): CaptchaCheckIt {
    var captchaType: String? = null
    var token: String? = null
    var result: Boolean? = null
    var opAdmin: Boolean? = null
    // Every bit starts set, and reading key i clears bit i, so afterwards bits 0 to 3 are set only
    // for keys missing from the JSON. A repeated key overwrites the earlier value.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          captchaType = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000001.inv()
        }
        1 -> {
          token = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000002.inv()
        }
        2 -> {
          result = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000004.inv()
        }
        3 -> {
          opAdmin = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000008.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: JSON with only token and result leaves mask0 = 0xfffffff9, so bits 0 and 3 tell the
    // defaults constructor to use the defaults for captchaType and opAdmin.
    return if (mask0 == 0xfffffff0.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      CaptchaCheckIt(
          captchaType = captchaType,
          token = token,
          result = result,
          opAdmin = opAdmin
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      val localConstructor: Constructor<CaptchaCheckIt> = this.constructorRef ?:
          CaptchaCheckIt::class.java.getDeclaredConstructor(String::class.java,
              String::class.java, Boolean::class.javaObjectType, Boolean::class.javaObjectType,
              Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
            this.constructorRef = it
          }
      localConstructor.newInstance(
          captchaType,
          token,
          result,
          opAdmin,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: CaptchaCheckIt?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("captchaType")
    nullableStringAdapter.toJson(writer, value_.captchaType)
    writer.name("token")
    nullableStringAdapter.toJson(writer, value_.token)
    writer.name("result")
    nullableBooleanAdapter.toJson(writer, value_.result)
    writer.name("opAdmin")
    nullableBooleanAdapter.toJson(writer, value_.opAdmin)
    writer.endObject()
  }
}
