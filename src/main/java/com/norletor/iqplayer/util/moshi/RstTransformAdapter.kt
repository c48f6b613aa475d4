/*
 * Reads and writes an RSTTransform as one JSON object holding its rotation unit, angle, two scales
 * and two translations. Reading starts from identity values and overwrites only the fields
 * present, so a partial object still yields a transform.
 */
package com.norletor.iqplayer.util.moshi

import com.norletor.bindings.smartgraphictypes.RSTTransform
import com.norletor.bindings.smartgraphictypes.RotationType
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson

class RstTransformAdapter: JsonAdapter<RSTTransform>() {
    @FromJson
    override fun fromJson(reader: JsonReader): RSTTransform {
        reader.beginObject()

        var type: RotationType? = null
        // The defaults form the identity: no rotation, scale 1 on both axes and no translation.
        // For example, {"translationX": 5} gives a pure shift of 5 along x.
        var rotation = 0.0
        var sx = 1.0
        var sy = 1.0
        var tx = 0.0
        var ty = 0.0

        while (reader.hasNext()) {
            when (reader.nextName()) {
                "rotationType" -> {
                    // Only the exact string "Degrees" selects degrees; any other string, including
                    // "degrees", means radians.
                    type = if (reader.nextString() == "Degrees") {
                        RotationType.Degrees
                    } else {
                        RotationType.Radians
                    }
                }
                "rotationAngle" -> rotation = reader.nextDouble()
                "scaleSX" -> sx = reader.nextDouble()
                "scaleSY" -> sy = reader.nextDouble()
                "translationX" -> tx = reader.nextDouble()
                "translationY" -> ty = reader.nextDouble()
                else -> reader.skipValue()
            }
        }

        reader.endObject()
        // A missing rotationType also falls back to radians, matching the else branch that toJson
        // takes for every non-Degrees type.
        return RSTTransform(type ?: RotationType.Radians, rotation, sx, sy, tx, ty)
    }

    @ToJson
    override fun toJson(writer: JsonWriter, value: RSTTransform?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        writer.name("rotationType")
        if (value.rotationType == RotationType.Degrees) {
            writer.value("Degrees")
        } else {
            writer.value("Radians")
        }
        writer.name("rotationAngle").value(value.rotation)
        writer.name("scaleSX").value(value.scaleX)
        writer.name("scaleSY").value(value.scaleY)
        writer.name("translationX").value(value.translationX)
        writer.name("translationY").value(value.translationY)
        writer.endObject()
    }
}
