/*
 * Converts Input<T> to and from a JSON object with four properties, resolving the payload adapter
 * from the single type argument it is given. Input has a no-argument constructor and mutable
 * properties, so fromJson records which keys appeared in separate flags. It then builds an empty
 * Input and assigns only those properties, leaving absent ones at their initial values. toJson
 * writes all four names in one fixed order.
 */
package com.yz.captcha.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Type

class InputJsonAdapter<T>(
  moshi: Moshi,
  types: Array<Type>
) : JsonAdapter<Input<T>>() {
  init {
    // The array holds one entry per type parameter; Input has only T, so any other length fails
    // with IllegalArgumentException.
    require(types.size == 1) {
      "TypeVariable mismatch: Expecting 1 type for generic type variables [T], but received ${types.size}"
    }
  }

  private val options: JsonReader.Options = JsonReader.Options.of("repData", "repCode", "success",
      "error")

  /**
   * For Input<CaptchaGetIt>, types[0] is CaptchaGetIt, and this resolves that class's adapter.
   */
  private val repDataAdapter: JsonAdapter<T?> = moshi.adapter(types[0], emptySet(), "repData")

  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "repCode")

  private val booleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "success")

  override fun toString(): String = "GeneratedJsonAdapter(Input)"

  override fun fromJson(reader: JsonReader): Input<T> {
    var repData: T? = null
    var repCode: String? = null
    var success: Boolean? = null
    var error: Boolean? = null
    // These flags tell an absent key apart from one present with JSON null; both leave the local
    // at null, but only a present key is assigned.
    var repData_set: Boolean = false
    var repCode_set: Boolean = false
    var success_set: Boolean = false
    var error_set: Boolean = false
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          repData = repDataAdapter.fromJson(reader)
          repData_set = true
        }
        1 -> {
          repCode = stringAdapter.fromJson(reader)
          repCode_set = true
        }
        2 -> {
          success = booleanAdapter.fromJson(reader)
          success_set = true
        }
        3 -> {
          error = booleanAdapter.fromJson(reader)
          error_set = true
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Assigning after construction keeps the field initializers for keys that never appeared.
    val result = Input<T>(
        )
    if (repData_set) {
      result.repData = repData
    }
    if (repCode_set) {
      result.repCode = repCode
    }
    if (success_set) {
      result.success = success
    }
    if (error_set) {
      result.error = error
    }
    return result
  }

  override fun toJson(writer: JsonWriter, value: Input<T>?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("repData")
    // The payload goes through the T adapter, so its JSON shape depends on the type argument.
    repDataAdapter.toJson(writer, value.repData)
    writer.name("repCode")
    stringAdapter.toJson(writer, value.repCode)
    writer.name("success")
    booleanAdapter.toJson(writer, value.success)
    writer.name("error")
    booleanAdapter.toJson(writer, value.error)
    writer.endObject()
  }
}
