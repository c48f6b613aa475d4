/*
 * Converts a PatternBrush to and from fields inside a JSON object whose braces the caller writes
 * and reads, so it can fill an object that already holds other fields. Reading collects five
 * integers by name, skips any other field, then builds the brush. Writing turns each color's four
 * float components into one value through parseFloatsToColor, then emits the type and size.
 */
package com.norletor.iqplayer.util.moshi

import com.norletor.bindings.cwbdocument.PatternBrush
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson

class PatternBrushAdapter: JsonAdapter<PatternBrush>() {
    // Reads fields from the current JSON object; the caller opens and closes it.
    @FromJson
    override fun fromJson(reader: JsonReader): PatternBrush {
        // Any absent field keeps its default: both colors and the hatch type are 0, and the
        // pattern is 64 by 64.
        var color1Int = 0
        var color2Int = 0
        var hatchType = 0
        var patternWidth = 64
        var patternHeight = 64

        while (reader.hasNext()) {
            when (reader.nextName()) {
                "color1" -> color1Int = reader.nextInt()
                "color2" -> color2Int = reader.nextInt()
                "hatchType" -> hatchType = reader.nextInt()
                "patternWidth" -> patternWidth = reader.nextInt()
                "patternHeight" -> patternHeight = reader.nextInt()
                else -> reader.skipValue()
            }
        }

        return PatternBrush(color1Int, color2Int, hatchType, patternWidth, patternHeight)
    }

    // Writes fields into the current JSON object; the caller opens and closes it.
    @ToJson
    override fun toJson(writer: JsonWriter, value: PatternBrush?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.name("color1").value(parseFloatsToColor(value.color1_Red(), value.color1_Green(), value.color1_Blue(), value.color1_Alpha()))
        writer.name("color2").value(parseFloatsToColor(value.color2_Red(), value.color2_Green(), value.color2_Blue(), value.color2_Alpha()))
        // This value comes from patternType() but is written under hatchType, the name fromJson
        // reads it back by.
        writer.name("hatchType").value(value.patternType())
        writer.name("patternWidth").value(value.patternWidth())
        writer.name("patternHeight").value(value.patternHeight())
    }
}
