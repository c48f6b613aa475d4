/*
 * Reads and writes the fields of a GradientAlphaBrush inside a JSON object that BrushAdapter has
 * already opened and tagged, so neither method begins or ends an object.
 */
package com.norletor.iqplayer.util.moshi

import com.norletor.bindings.cwbdocument.GradientAlphaBrush
import com.norletor.bindings.cwbdocument.GradientType
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson

class GradientAlphaBrushAdapter : JsonAdapter<GradientAlphaBrush>() {

    @FromJson
    override fun fromJson(reader: JsonReader): GradientAlphaBrush?  {
        // Nullable locals record which fields were seen. If any of the five is absent, fromJson
        // returns null instead of throwing, and a repeated name keeps its last value.
        var alphaFrom: Float? = null
        var alphaTo: Float? = null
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
                "alphaFrom" -> {
                    alphaFrom = reader.nextDouble().toFloat()
                }
                "alphaTo" -> {
                    alphaTo = reader.nextDouble().toFloat()
                }
                "gradientType" -> {
                    // valueOf throws IllegalArgumentException for a string that is not a
                    // GradientType constant name.
                    gradientType = GradientType.valueOf(reader.nextString())
                }
                else -> {
                    reader.skipValue()
                }
            }
        }

        return if (alphaFrom != null && alphaTo != null && color1 != null && color2 != null && gradientType != null)
            GradientAlphaBrush(color1, color2, gradientType, alphaFrom, alphaTo) else null
    }

    @ToJson
    override fun toJson(writer: JsonWriter, value: GradientAlphaBrush?){
        if(value == null){
            writer.nullValue()
            return
        }

        // Colors are read as packed Ints, but they are written by repacking the brush's float
        // channels through parseFloatsToColor, so both directions use the same ARGB layout.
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

        writer.name("gradientType").value(value.gradientType().name)
        // Alpha values are written as floats and read back with nextDouble, then narrowed to
        // Float.
        writer.name("alphaFrom").value(value.alpha_From())
        writer.name("alphaTo").value(value.alpha_To())
    }
}
