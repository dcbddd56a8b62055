/*
 * Converts a Point to and from a JSON object with keys "x" and "y", reading and writing both
 * through one nullable Double adapter taken from Moshi at construction. fromJson records in a bit
 * mask which keys appeared. When both appeared it calls the constructor directly; otherwise a
 * lazily cached reflective constructor lets Point's defaults fill the missing values.
 */
package com.yz.captcha.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class PointJsonAdapter(moshi: Moshi) : JsonAdapter<Point>() {
    private val options: JsonReader.Options = JsonReader.Options.of("x", "y")

    private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType, emptySet(),
        "x")

    override fun toString(): String = buildString(27) {
        append("GeneratedJsonAdapter(").append("Point").append(')')
    }

    override fun fromJson(reader: JsonReader): Point {
        var x: Double? = null
        var y: Double? = null
        // Every bit starts set: bit 0 stands for x and bit 1 for y, and a bit that is still set
        // means that key never appeared.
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
                    // A JSON null still counts as present, so it clears the bit and x stays null
                    // rather than taking its default.
                    x = nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    y = nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
            }
        }
        reader.endObject()
        // Only both keys together leave 0xfffffffc; JSON holding only x leaves 0xfffffffe, so the
        // reflective branch runs.
        if (mask0 == 0xfffffffc.toInt()) {
            return Point(
                x = x,
                y = y
                )
        } else {
            @Suppress("DEPRECATION")
            val localConstructor: Constructor<Point> = this.constructorRef ?:
            Point::class.java.getDeclaredConstructor(Double::class.javaObjectType,
                Double::class.javaObjectType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                .also { this.constructorRef = it }
            // The synthetic constructor uses the default for each parameter whose mask bit is set
            // and ignores the value passed for it.
            return localConstructor.newInstance(
                x,
                y,
                mask0,
                /* DefaultConstructorMarker */ null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: Point?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("x")
        nullableDoubleAdapter.toJson(writer, value_.x)
        writer.name("y")
        nullableDoubleAdapter.toJson(writer, value_.y)
        writer.endObject()
    }

    /**
     * Filled on first use; volatile so a constructor stored by one thread is visible to others.
     */
    @Volatile
    private var constructorRef: Constructor<Point>? = null
}
