/*
 * Converts CaptchaGetIt to and from a JSON object with seven named properties, handing each value
 * to a shared Moshi adapter for String, Point or Boolean. fromJson accepts keys in any order and
 * records in a bit mask which of them appeared. It then picks the plain constructor when all seven
 * appeared, or a cached defaults constructor that lets the missing ones take their declared
 * defaults. toJson writes all seven names in one fixed order.
 */
package com.yz.captcha.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CaptchaGetItJsonAdapter(
  moshi: Moshi
) : JsonAdapter<CaptchaGetIt>() {
  /**
   * A name's position in this list is the index selectName returns, so the numbered branches in
   * fromJson must keep this same order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("originalImageBase64", "point",
      "jigsawImageBase64", "token", "result", "opAdmin", "secretKey")

  /**
   * One String adapter is shared by all four string properties.
   */
  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "originalImageBase64")

  private val pointAdapter: JsonAdapter<Point?> = moshi.adapter(Point::class.java, emptySet(),
      "point")

  /**
   * Uses the boxed Boolean type so the adapter can yield null for both result and opAdmin.
   */
  private val booleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "result")

  /**
   * The defaults constructor is looked up by reflection on first need and then reused; volatile
   * makes a stored reference visible to other threads, and concurrent first calls may each do the
   * lookup.
   */
  @Volatile
  private var constructorRef: Constructor<CaptchaGetIt>? = null

  override fun toString(): String = "GeneratedJsonAdapter(CaptchaGetIt)"

  override fun fromJson(reader: JsonReader): CaptchaGetIt {
    // Each cleared bit marks a property that was present in the JSON.
    var mask0 = -1
    var originalImageBase64: String? = null
    var point: Point? = null
    var jigsawImageBase64: String? = null
    var token: String? = null
    var result: Boolean? = null
    var opAdmin: Boolean? = null
    var secretKey: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null still counts as present, so the property ends up null rather
          // than taking its default.
          originalImageBase64 = stringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 0).inv()
        }
        1 -> {
          point = pointAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 1).inv()
        }
        2 -> {
          jigsawImageBase64 = stringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 2).inv()
        }
        3 -> {
          token = stringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 3).inv()
        }
        4 -> {
          result = booleanAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 4).inv()
        }
        5 -> {
          opAdmin = booleanAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 5).inv()
        }
        6 -> {
          secretKey = stringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 6).inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Each of bits 0 to 6 is cleared when its key is seen, so all seven present turns -1 into
    // -128; if only point is absent, bit 1 stays set and the mask is -126.
    if (mask0 == -128) {
      // All properties were present, use the primary constructor.
      return CaptchaGetIt(
          originalImageBase64 = originalImageBase64,
          point = point,
          jigsawImageBase64 = jigsawImageBase64,
          token = token,
          result = result,
          opAdmin = opAdmin,
          secretKey = secretKey
      )
    }
    // Some properties were missing, let the defaults constructor fill them in.
    val localConstructor: Constructor<CaptchaGetIt> = this.constructorRef
        ?: CaptchaGetIt::class.java.getDeclaredConstructor(String::class.java, Point::class.java,
            String::class.java, String::class.java, Boolean::class.javaObjectType,
            Boolean::class.javaObjectType, String::class.java, Integer.TYPE,
            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // Arguments must follow the parameter types looked up above; the set bits in mask0 mark which
    // arguments are replaced by defaults, and the trailing null fills the marker parameter.
    return localConstructor.newInstance(
        originalImageBase64,
        point,
        jigsawImageBase64,
        token,
        result,
        opAdmin,
        secretKey,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value: CaptchaGetIt?) {
    // Null is refused here, so a caller that needs null output must wrap this adapter with
    // nullSafe().
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // Null properties are passed to their adapters rather than skipped by this method.
    writer.name("originalImageBase64")
    stringAdapter.toJson(writer, value.originalImageBase64)
    writer.name("point")
    pointAdapter.toJson(writer, value.point)
    writer.name("jigsawImageBase64")
    stringAdapter.toJson(writer, value.jigsawImageBase64)
    writer.name("token")
    stringAdapter.toJson(writer, value.token)
    writer.name("result")
    booleanAdapter.toJson(writer, value.result)
    writer.name("opAdmin")
    booleanAdapter.toJson(writer, value.opAdmin)
    writer.name("secretKey")
    stringAdapter.toJson(writer, value.secretKey)
    writer.endObject()
  }
}
