package com.norletor.iqplayer.util.moshi

import com.norletor.bindings.cwbdocument.SolidBrush
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson

class SolidBrushAdapter: JsonAdapter<SolidBrush>() {
    // Reads fields from the current JSON object; the caller opens and closes it.
    @FromJson
    override fun fromJson(reader: JsonReader): SolidBrush? {
        // Stays null unless a "color" field is read. Without one, fromJson returns null instead of
        // a brush.
        var colorInt: Int? = null

        while (reader.hasNext()) {
            when (reader.nextName()) {
                "color" -> colorInt = reader.nextInt()
                else -> reader.skipValue()
            }
        }

        return colorInt?.let { SolidBrush(it) }
    }

    // Writes fields into the current JSON object; the caller opens and closes it.
    @ToJson
    override fun toJson(writer: JsonWriter, value: SolidBrush?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        // Written from the four channel floats and read back with nextInt, so this value must be
        // an integer.
        writer.name("color").value(parseFloatsToColor(value.red(), value.green(), value.blue(), value.alpha()))
    }
}
