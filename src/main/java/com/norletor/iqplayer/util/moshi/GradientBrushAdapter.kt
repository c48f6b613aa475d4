/*
 * Handles the color-only gradient fields inside an object opened by BrushAdapter. It uses the same
 * field names and color packing as the alpha gradient adapter, without the two alpha fields.
 */
package com.norletor.iqplayer.util.moshi

import com.norletor.bindings.cwbdocument.GradientBrush
import com.norletor.bindings.cwbdocument.GradientType
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson

class GradientBrushAdapter : JsonAdapter<GradientBrush>() {

    @FromJson
    override fun fromJson(reader: JsonReader): GradientBrush?  {
        // All three fields are required, and missing any of them makes fromJson return null.
        // Unknown names are skipped.
        var color1: Int? = null
        var color2: Int? = null
        var gradientType: GradientType? = null

        while (reader.hasNext()) {
            when (reader.nextName()) {
                "color1" -> {
                    color1 = reader.nextInt()
                }
                "color2" -> {
                    color2 = reader.nextInt()
                }
                "gradientType" -> {
                    gradientType = GradientType.valueOf(reader.nextString())
                }
                else -> {
                    reader.skipValue()
                }
            }
        }

        return if (color1 != null && color2 != null && gradientType != null)
            GradientBrush(color1, color2, gradientType) else null
    }

    @ToJson
    override fun toJson(writer: JsonWriter, value: GradientBrush?){
        if(value == null){
            writer.nullValue()
            return
        }
        // Each color is written as one ARGB Int built from four float channels, which matches the
        // nextInt read in fromJson.
        writer.name("color1").value(parseFloatsToColor(
                value.color1_Red(),
                value.color1_Green(),
                value.color1_Blue(),
                value.color1_Alpha()))

        writer.name("color2").value(parseFloatsToColor(
                value.color2_Red(),
                value.color2_Green(),
                value.color2_Blue(),
                value.color2_Alpha()))
        // The enum is written by name so that GradientType.valueOf can restore it when reading.
        writer.name("gradientType").value(value.gradientType().name)
    }
}
