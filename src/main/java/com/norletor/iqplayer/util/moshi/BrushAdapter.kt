/*
 * Writes every Brush as one flat JSON object tagged by a "type" string and hands the fields to the
 * adapter for that subtype. This class opens and closes the object. The subtype adapter reads or
 * writes only bare name/value pairs on the same reader or writer. Those adapters therefore work
 * only when nested inside this one.
 */
package com.norletor.iqplayer.util.moshi

import com.norletor.bindings.cwbdocument.Brush
import com.norletor.bindings.cwbdocument.GradientAlphaBrush
import com.norletor.bindings.cwbdocument.GradientBrush
import com.norletor.bindings.cwbdocument.ImageBrush
import com.norletor.bindings.cwbdocument.PatternBrush
import com.norletor.bindings.cwbdocument.SolidBrush
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson

/**
 * Each injected adapter must leave object boundaries alone, as the field-only adapters in this
 * package do, because beginObject and endObject are called here.
 */
class BrushAdapter(
        private val gradientBrushAdapter: JsonAdapter<GradientBrush>,
        private val gradientAlphaBrushAdapter: JsonAdapter<GradientAlphaBrush>,
        private val solidBrushAdapter: JsonAdapter<SolidBrush>,
        private val patternBrushAdapter: JsonAdapter<PatternBrush>,
        private val imageBrushAdapter: JsonAdapter<ImageBrush>
) : JsonAdapter<Brush>() {

    @FromJson
    override fun fromJson(reader: JsonReader): Brush?  {
        reader.beginObject()

        // Scans names until "type" is found and yields its string. If the object runs out first,
        // the run block yields null and the elvis throws.
        val type = run {
            while (reader.hasNext()) {
                return@run when (reader.nextName()) {
                    "type" -> reader.nextString()
                    else -> continue
                }
            }
            null
        } ?: throw JsonDataException("Missing brush type")

        // The concrete adapter reads the remaining fields of the same object
        val brush = when(type){
            "SolidBrush" -> {
                solidBrushAdapter.fromJson(reader)
            }
            "GradientAlphaBrush" -> {
                gradientAlphaBrushAdapter.fromJson(reader)
            }
            "GradientBrush" -> {
                gradientBrushAdapter.fromJson(reader)
            }
            "PatternBrush" -> {
                patternBrushAdapter.fromJson(reader)
            }
            "ImageBrush" -> {
                imageBrushAdapter.fromJson(reader)
            }
            else -> throw JsonDataException("Unknown brush type: $type")
        }

        // Runs only after the subtype adapter has drained the remaining fields. If that adapter
        // returned null for missing fields, the object still closes cleanly and null is returned.
        reader.endObject()

        return brush


    }

    @ToJson
    override fun toJson(writer: JsonWriter, value: Brush?){
        if(value == null){
            writer.nullValue()
            return
        }
        writer.beginObject()
        // The first matching branch wins, so this order decides the tag when a value is an
        // instance of more than one listed type.
        when(value){
            is GradientAlphaBrush -> {
                writer.name("type").value("GradientAlphaBrush")
                gradientAlphaBrushAdapter.toJson(writer, value)
            }
            is GradientBrush -> {
                writer.name("type").value("GradientBrush")
                gradientBrushAdapter.toJson(writer, value)
            }
            is SolidBrush -> {
                writer.name("type").value("SolidBrush")
                solidBrushAdapter.toJson(writer, value)
            }
            is PatternBrush -> {
                writer.name("type").value("PatternBrush")
                patternBrushAdapter.toJson(writer, value)
            }
            is ImageBrush -> {
                writer.name("type").value("ImageBrush")
                imageBrushAdapter.toJson(writer, value)
            }
            else -> throw JsonDataException("Unknown brush type: ${value.javaClass}")
        }
        writer.endObject()
    }
}
