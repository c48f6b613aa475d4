package com.norletor.iqplayer.notebook.adapter

import com.norletor.iqplayer.notebook.adapter.internal.saving.document.LppAnnotation
import com.norletor.iqplayer.notebook.adapter.internal.saving.document.LppChildren
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Type
import java.util.UUID

/*
 * A JsonAdapter.Factory for the sealed LppChildren type: it deserializes into a List or Map as appropriate
 * and wraps the result as the matching LppChildren subtype.
 */
internal class LppListOrMapAdapter : JsonAdapter.Factory {

    override fun create(type: Type?, annotations: MutableSet<out Annotation>, moshi: Moshi): JsonAdapter<*>? {
        // Returning null lets Moshi fall through to other factories for every other type.
        if (LppChildren::class.java != type) return null

        return object : JsonAdapter<LppChildren>() {
            /**
             * Built on first use, so element adapters are not requested while create() is still
             * running.
             */
            private val mapAdapter by lazy {
                val yourType = Types.newParameterizedType(
                    Map::class.java,
                    UUID::class.java,
                    LppAnnotation::class.java
                )
                moshi.adapter<Map<UUID, LppAnnotation>>(yourType)
            }
            private val listAdapter by lazy {
                val yourType = Types.newParameterizedType(List::class.java, LppAnnotation::class.java)
                moshi.adapter<List<LppAnnotation>>(yourType)
            }

            override fun fromJson(reader: JsonReader): LppChildren? {
                // Simply try to parse as either list or map depending on the next token in the stream.
                return if (reader.peek() == JsonReader.Token.BEGIN_ARRAY)
                    // A null parse result is returned as null instead of being wrapped.
                    listAdapter.fromJson(reader)?.let { LppChildren.CollectionList(it) }
                else
                    mapAdapter.fromJson(reader)?.let { LppChildren.GroupMap(it) }
            }

            override fun toJson(writer: JsonWriter, value: LppChildren?) {
                when (value) {
                    // Serialize the contained Map or List as-is.
                    is LppChildren.GroupMap -> mapAdapter.toJson(writer, value.map)
                    is LppChildren.CollectionList -> listAdapter.toJson(writer, value.list)
                    // A null value is written as JSON null.
                    else -> writer.nullValue()
                }
            }
        }
    }
}
