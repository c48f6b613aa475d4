/*
 * Serializes a Transform3F as a bare JSON array of its float data, which is read back in order
 * into a FloatArray.
 */
package com.norletor.iqplayer.util.moshi

import com.norletor.bindings.smartgraphictypes.Transform3F
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson

class Transform3FAdapter: JsonAdapter<Transform3F>() {
    @FromJson
    override fun fromJson(reader: JsonReader): Transform3F {
        reader.beginArray()
        val data = mutableListOf<Float>()
        // Every element is taken whatever the count, with no length enforced in this loop, so [1,
        // 0, 0] gives a three-element array.
        while (reader.hasNext()) {
            data += reader.nextDouble().toFloat()
        }
        reader.endArray()
        return Transform3F(data.toFloatArray())
    }

    @ToJson
    override fun toJson(writer: JsonWriter, value: Transform3F?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.beginArray()
        value.data.forEach { writer.value(it.toDouble()) }
        writer.endArray()
    }
}
