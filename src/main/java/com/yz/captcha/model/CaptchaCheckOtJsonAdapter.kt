/*
 * Moshi adapter that reads and writes CaptchaCheckOt as a JSON object with the string keys
 * captchaType, pointJson and token, all through one shared nullable string adapter. fromJson
 * matches keys by their index in options, skips unknown keys together with their values, and
 * tracks the keys it saw in a bit mask. With all three keys present it calls the constructor
 * directly; otherwise it uses a reflective defaults constructor cached in constructorRef. toJson
 * writes all three keys in order and rejects a null value.
 */
package com.yz.captcha.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CaptchaCheckOtJsonAdapter(
  moshi: Moshi
) : JsonAdapter<CaptchaCheckOt>() {
  private val options: JsonReader.Options = JsonReader.Options.of("captchaType", "pointJson", "token")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "captchaType")

  @Volatile
  private var constructorRef: Constructor<CaptchaCheckOt>? = null

  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("CaptchaCheckOt").append(')')
   }

  override fun fromJson(reader: JsonReader): CaptchaCheckOt {
    var captchaType: String? = null
    var pointJson: String? = null
    var token: String? = null
    // Every bit starts set, and reading key i clears bit i, so only bits 0 to 2 can change.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          captchaType = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000001.inv()
        }
        1 -> {
          pointJson = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000002.inv()
        }
        2 -> {
          token = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000004.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: JSON holding only pointJson gives mask0 = 0xfffffffd, which is not 0xfffffff8, so
    // the defaults constructor receives it and fills captchaType and token with their null
    // defaults.
    return if (mask0 == 0xfffffff8.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      CaptchaCheckOt(
          captchaType = captchaType,
          pointJson = pointJson,
          token = token
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      val localConstructor: Constructor<CaptchaCheckOt> = this.constructorRef ?:
          CaptchaCheckOt::class.java.getDeclaredConstructor(String::class.java,
              String::class.java, String::class.java, Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER).also {
            this.constructorRef = it
          }
      localConstructor.newInstance(
          captchaType,
          pointJson,
          token,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: CaptchaCheckOt?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("captchaType")
    nullableStringAdapter.toJson(writer, value_.captchaType)
    writer.name("pointJson")
    nullableStringAdapter.toJson(writer, value_.pointJson)
    writer.name("token")
    nullableStringAdapter.toJson(writer, value_.token)
    writer.endObject()
  }
}
