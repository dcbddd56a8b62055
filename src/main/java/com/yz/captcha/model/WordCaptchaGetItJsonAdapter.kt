/*
 * Converts a WordCaptchaGetIt to and from a JSON object, matching its five keys by name and
 * skipping any others. Strings, the Boolean and the string list each go through a nullable
 * delegate adapter obtained from Moshi once at construction. fromJson tracks in a bit mask which
 * of the four defaulted fields appeared. It then builds the object directly or through a cached
 * reflective constructor that applies defaults. toJson hands all five names to the writer in
 * declaration order.
 */
package com.yz.captcha.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class WordCaptchaGetItJsonAdapter(moshi: Moshi) : JsonAdapter<WordCaptchaGetIt>() {
    /**
     * The order here fixes the selectName results used in fromJson: 0 for originalImageBase64
     * through 4 for wordList.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("originalImageBase64", "result", "token",
        "secretKey", "wordList")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "originalImageBase64")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "result")

    private val nullableMutableListOfStringAdapter: JsonAdapter<List<String>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "wordList")

    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("WordCaptchaGetIt").append(')')
    }

    override fun fromJson(reader: JsonReader): WordCaptchaGetIt {
        var originalImageBase64: String? = null
        var result: Boolean? = null
        var token: String? = null
        var secretKey: String? = null
        var wordList: List<String>? = null
        // Bits 0 to 3 stand for originalImageBase64, result, token and secretKey; wordList gets no
        // bit because its parameter has no default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null still clears the bit, so the field keeps null rather
                    // than its default.
                    originalImageBase64 = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    result = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    token = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    secretKey = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                // Clears no mask bit; if the key is absent, wordList stays null, which its
                // nullable parameter accepts.
                4 -> wordList = nullableMutableListOfStringAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        // Only reading all four defaulted keys leaves 0xfffffff0; a missing token leaves bit 2
        // set, giving 0xfffffff4, and the reflective path runs.
        if (mask0 == 0xfffffff0.toInt()) {
            return WordCaptchaGetIt(
                originalImageBase64 = originalImageBase64,
                result = result,
                token = token,
                secretKey = secretKey,
                wordList = wordList
                )
        } else {
            // The lookup matches the synthetic constructor that takes the five values, an int mask
            // and a marker; it is cached after the first use.
            @Suppress("DEPRECATION")
            val localConstructor: Constructor<WordCaptchaGetIt> = this.constructorRef ?:
            WordCaptchaGetIt::class.java.getDeclaredConstructor(String::class.java, Boolean::class.javaObjectType,
                String::class.java, String::class.java, MutableList::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER)
                .also { this.constructorRef = it }
            // For each set mask bit the constructor uses that parameter's default, here null,
            // instead of the value passed.
            return localConstructor.newInstance(
                originalImageBase64,
                result,
                token,
                secretKey,
                wordList,
                mask0,
                /* DefaultConstructorMarker */ null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: WordCaptchaGetIt?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Null fields reach the writer as nulls; whether they appear in the output depends on the
        // writer's serializeNulls setting.
        writer.beginObject()
        writer.name("originalImageBase64")
        nullableStringAdapter.toJson(writer, value_.originalImageBase64)
        writer.name("result")
        nullableBooleanAdapter.toJson(writer, value_.result)
        writer.name("token")
        nullableStringAdapter.toJson(writer, value_.token)
        writer.name("secretKey")
        nullableStringAdapter.toJson(writer, value_.secretKey)
        writer.name("wordList")
        nullableMutableListOfStringAdapter.toJson(writer, value_.wordList)
        writer.endObject()
    }

    /**
     * Volatile so a constructor cached by one thread is seen by others; concurrent first calls may
     * each look it up.
     */
    @Volatile
    private var constructorRef: Constructor<WordCaptchaGetIt>? = null
}
