/*
 * Reads and writes ImageBrush fields inside the object that BrushAdapter opens, tags and closes.
 */
package com.norletor.iqplayer.util.moshi

import com.norletor.bindings.cwbdocument.ImageBrush
import com.norletor.bindings.cwbdocument.ImageFillStyle
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson

class ImageBrushAdapter : JsonAdapter<ImageBrush>() {

    @FromJson
    override fun fromJson(reader: JsonReader): ImageBrush?  {
        var identifier: String? = null
        // Width and height default to 0 and isBGRAFormat to false when absent, so only identifier
        // and fillStyle decide whether a brush is built.
        var width: Float = 0f
        var height: Float = 0f
        var fillStyle: ImageFillStyle? = null
        var isBGRAFormat = false

        while (reader.hasNext()) {
            when (reader.nextName()) {
                "identifier" -> {
                    identifier = reader.nextString()
                }
                "width" -> {
                    width = reader.nextDouble().toFloat()
                }
                "height" -> {
                    height = reader.nextDouble().toFloat()
                }
                "fillStyle" -> {
                    // ImageFillStyle.valueOf throws IllegalArgumentException on a string that is
                    // not one of its constant names.
                    fillStyle = ImageFillStyle.valueOf(reader.nextString())
                }
                "isBGRAFormat" -> {
                    isBGRAFormat = reader.nextBoolean()
                }
                else -> {
                    reader.skipValue()
                }
            }
        }

        // Without an identifier or fill style this returns null rather than throwing, and
        // BrushAdapter passes that null through as its own result.
        return if (identifier != null && fillStyle != null)
            ImageBrush(identifier, width, height, fillStyle, isBGRAFormat) else null
    }

    @ToJson
    override fun toJson(writer: JsonWriter, value: ImageBrush?){
        if(value == null){
            writer.nullValue()
            return
        }
        writer.name("identifier").value(value.identifier())
        writer.name("width").value(value.width())
        writer.name("height").value(value.height())
        // Storing the enum by name lets the valueOf call in fromJson restore it.
        writer.name("fillStyle").value(value.fillStyle().name)
        writer.name("isBGRAFormat").value(value.isBGRAFormat())
    }
}
