/*
 * Reads and writes a SparseTransform as a JSON object of translation, scale, rotation in radians,
 * two pivot points and a type tag. The pivots go through the injected PointAdapter, which opens
 * and closes their nested objects itself, so this adapter only names each pivot field and hands
 * over the reader or writer. Absent fields fall back to identity values, the center point and the
 * Notebook type, so an empty object reads as an untransformed Notebook transform.
 */
package com.norletor.iqplayer.util.moshi

import com.norletor.bindings.smartgraphictypes.CenterPoint
import com.norletor.bindings.smartgraphictypes.Point
import com.norletor.bindings.smartgraphictypes.SparseTransform
import com.norletor.bindings.smartgraphictypes.SparseTransformType
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson

class SparseTransformAdapter(
    private val pointAdapter: PointAdapter
): JsonAdapter<SparseTransform>() {
    @FromJson
    override fun fromJson(reader: JsonReader): SparseTransform {
        reader.beginObject()

        // JSON numbers are read as doubles and narrowed to Float, so values beyond Float precision
        // lose digits.
        var translationX: Float = 0.0f
        var translationY: Float = 0.0f
        var scaleX: Float = 1.0f
        var scaleY: Float = 1.0f
        var rotationRadians: Float = 0.0f
        var rotationPoint: Point? = null
        var scalePoint: Point? = null
        var type: SparseTransformType? = null

        while (reader.hasNext()) {
            when (reader.nextName()) {
                "type" -> {
                    // Only "SLSO" selects SLSO; any other string maps to Notebook, as does a
                    // missing field at construction below.
                    type = if (reader.nextString() == "SLSO") {
                        SparseTransformType.SLSO
                    } else {
                        SparseTransformType.Notebook
                    }
                }
                "translationX" -> translationX = reader.nextDouble().toFloat()
                "translationY" -> translationY = reader.nextDouble().toFloat()
                "scaleX" -> scaleX = reader.nextDouble().toFloat()
                "scaleY" -> scaleY = reader.nextDouble().toFloat()
                "rotationRadians" -> rotationRadians = reader.nextDouble().toFloat()
                "rotationPoint" -> rotationPoint = pointAdapter.fromJson(reader)
                "scalePoint" -> scalePoint = pointAdapter.fromJson(reader)
                else -> reader.skipValue()
            }
        }

        reader.endObject()

        return SparseTransform(
            translationX,
            translationY,
            scaleX,
            scaleY,
            rotationRadians,
            rotationPoint ?: CenterPoint.getInstance(),
            scalePoint ?: CenterPoint.getInstance(),
            type ?: SparseTransformType.Notebook
        )
    }

    @ToJson
    override fun toJson(writer: JsonWriter, value: SparseTransform?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        writer.name("translationX").value(value.translationX)
        writer.name("translationY").value(value.translationY)
        writer.name("scaleX").value(value.scaleX)
        writer.name("scaleY").value(value.scaleY)
        writer.name("rotationRadians").value(value.rotationRadians)
        // The name must be written before delegating, because PointAdapter writes only a value,
        // either an object or null.
        writer.name("rotationPoint")
        pointAdapter.toJson(writer, value.rotationPoint)
        writer.name("scalePoint")
        pointAdapter.toJson(writer, value.scalePoint)
        writer.name("type").run {
            if (value.type == SparseTransformType.SLSO) {
                this.value("SLSO")
            } else {
                this.value("Notebook")
            }
        }
        writer.endObject()
    }
}
