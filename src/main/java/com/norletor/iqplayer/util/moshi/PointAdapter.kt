/*
 * Maps the two Point kinds to a JSON object tagged by a type string. SGTPointF carries x and y;
 * CenterPoint carries only the tag and reads back as the shared getInstance() object. Unlike the
 * brush adapters, this adapter opens and closes the object itself, so callers such as
 * SparseTransformAdapter only name the field and call it.
 */
package com.norletor.iqplayer.util.moshi

import com.norletor.bindings.smartgraphictypes.CenterPoint
import com.norletor.bindings.smartgraphictypes.Point
import com.norletor.bindings.smartgraphictypes.SGTPointF
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson

class PointAdapter: JsonAdapter<Point>() {
    @FromJson
    override fun fromJson(reader: JsonReader): Point? {
        reader.beginObject()
        var result: Point? = null

        var x: Float? = null
        var y: Float? = null
        var type: String? = null

        while (reader.hasNext()) {
            when (reader.nextName()) {
                "type" -> type = reader.nextString()
                "x" -> x = reader.nextDouble().toFloat()
                "y" -> y = reader.nextDouble().toFloat()
                else -> reader.skipValue()
            }
        }

        reader.endObject()

        // Any other or missing type returns null, and so does an SGTPoint lacking x or y. A Point
        // of another subtype is written as an empty object, which reads back as null here.
        if (type == "SGTPoint") {
            if (x != null && y != null) {
                result = SGTPointF()
                result.x = x
                result.y = y
            }
        } else if (type == "Center") {
            result = CenterPoint.getInstance()
        }

        return result
    }

    @ToJson
    override fun toJson(writer: JsonWriter, value: Point?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        if (value is SGTPointF) {
            writer.name("type").value("SGTPoint")
            writer.name("x").value(value.x)
            writer.name("y").value(value.y)
        } else if (value is CenterPoint) {
            writer.name("type").value("Center")
        }
        writer.endObject()
    }
}
