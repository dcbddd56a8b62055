/*
 * Converts CaptchaGetOt to and from a JSON object with a single captchaType property. fromJson
 * skips unknown keys and tracks in a one-bit mask whether captchaType appeared. It then uses the
 * plain constructor or a cached defaults constructor. toJson writes the one name and its value.
 */
package com.yz.captcha.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CaptchaGetOtJsonAdapter(
  moshi: Moshi
) : JsonAdapter<CaptchaGetOt>() {
  private val options: JsonReader.Options = JsonReader.Options.of("captchaType")

  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "captchaType")

  /**
   * Filled on the first pass through the defaults path and reused after that.
   */
  @Volatile
  private var constructorRef: Constructor<CaptchaGetOt>? = null

  override fun toString(): String = "GeneratedJsonAdapter(CaptchaGetOt)"

  override fun fromJson(reader: JsonReader): CaptchaGetOt {
    // A cleared bit marks a property that was present in the JSON.
    var mask0 = -1
    var captchaType: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          captchaType = stringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 0).inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Clearing bit 0 of -1 gives -2, so -2 means captchaType appeared, even when its value was an
    // explicit null.
    if (mask0 == -2) {
      return CaptchaGetOt(
          captchaType = captchaType
      )
    }
    // The property was missing, let the defaults constructor fill it in.
    val localConstructor: Constructor<CaptchaGetOt> = this.constructorRef
        ?: CaptchaGetOt::class.java.getDeclaredConstructor(String::class.java, Integer.TYPE,
            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // A mask of -1 keeps bit 0 set, which tells the defaults constructor to use captchaType's
    // declared default; the final null fills the marker parameter.
    return localConstructor.newInstance(
        captchaType,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value: CaptchaGetOt?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("captchaType")
    stringAdapter.toJson(writer, value.captchaType)
    writer.endObject()
  }
}
