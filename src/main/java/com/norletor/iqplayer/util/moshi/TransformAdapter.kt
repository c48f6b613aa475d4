/*
 * Stores the three Transform subtypes polymorphically as an object {"type": name, "data":
 * payload}, handing the payload to the adapter injected for that subtype. Reading dispatches on
 * the type string already seen, so the tag must come before data in the object. toJson always
 * writes the tag first, so its own output can be read back.
 */
package com.norletor.iqplayer.util.moshi

import com.norletor.bindings.smartgraphictypes.RSTTransform
import com.norletor.bindings.smartgraphictypes.SparseTransform
import com.norletor.bindings.smartgraphictypes.Transform
import com.norletor.bindings.smartgraphictypes.Transform3F
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson
import java.io.IOException

class TransformAdapter(
    private val transform3FAdapter: JsonAdapter<Transform3F>,
    private val rstTransformAdapter: JsonAdapter<RSTTransform>,
    private val sparseTransformAdapter: JsonAdapter<SparseTransform>
): JsonAdapter<Transform>() {

    @FromJson
    override fun fromJson(reader: JsonReader): Transform? {
        reader.beginObject()

        var type: String? = null
        // This stays null unless a recognized type precedes data, and the caller then receives
        // that null.
        var data: Transform? = null

        while (reader.hasNext()) {
            when (reader.nextName()) {
                "type" -> type = reader.nextString()
                "data" -> {
                    // type holds only what has been read so far. For {"data": [...], "type":
                    // "Transform3F"} it is still null here, so the payload is skipped and the
                    // result is null.
                    data = when (type) {
                        "Transform3F" -> {
                            // Each delegate must consume exactly one value, or the name/value
                            // sequence of this object goes out of step.
                            transform3FAdapter.fromJson(reader)
                        }
                        "RSTTransform" -> {
                            rstTransformAdapter.fromJson(reader)
                        }
                        "SparseTransform" -> {
                            sparseTransformAdapter.fromJson(reader)
                        }
                        else -> {
                            // Unknown or not yet read type: consume the value so reading can go on
                            reader.skipValue()
                            null
                        }
                    }
                }
                else -> reader.skipValue()
            }
        }

        reader.endObject()
        return data
    }

    @ToJson
    override fun toJson(writer: JsonWriter, value: Transform?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        // Each branch wraps the delegate's output in the same envelope, writing the data name
        // first because the delegates write only a value.
        when (value) {
            is Transform3F -> {
                writer.beginObject()
                writer.name("type").value("Transform3F")
                writer.name("data")
                transform3FAdapter.toJson(writer, value)
                writer.endObject()
            }
            is RSTTransform -> {
                writer.beginObject()
                writer.name("type").value("RSTTransform")
                writer.name("data")
                rstTransformAdapter.toJson(writer, value)
                writer.endObject()
            }
            is SparseTransform -> {
                writer.beginObject()
                writer.name("type").value("SparseTransform")
                writer.name("data")
                sparseTransformAdapter.toJson(writer, value)
                writer.endObject()
            }
            else -> {
                // A Transform of any other subtype stops serialization with an IOException rather
                // than writing an untagged object.
                throw IOException("Unknown Transform subtype: ${value::class.java.simpleName}")
            }
        }
    }
}
