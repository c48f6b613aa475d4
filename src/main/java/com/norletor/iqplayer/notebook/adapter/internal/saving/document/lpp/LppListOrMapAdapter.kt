package com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Type
import java.util.UUID

/**
 * The JSON can take the shape of either of the following depending on the content of the current object.
 *
 *  - {....} // if this is a **group**
 *  - [....] // if this is an **ordered collection**
 *
 *  This adapter loads one or the other according to whether the JSON holds an array or an object,
 *  and writes null for anything else.
 */
@Suppress("UNCHECKED_CAST")
internal class LppListOrMapAdapter : JsonAdapter.Factory {
  override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? {
    // Returning null lets Moshi try the next factory for every other type.
    if (LppChildren::class.java != type) {
      return null
    }

    return object : JsonAdapter<LppChildren?>() {
      /**
       * Looked up on first use, so create itself requests no further adapters.
       */
      private val listAdapter by lazy {
        val type = Types.newParameterizedType(List::class.java , LppAnnotationData::class.java)
        moshi.adapter<List<LppAnnotationData>>(type)
      }
      private val mapAdapter by lazy {
        val type = Types.newParameterizedType(Map::class.java , UUID::class.java, LppAnnotationData::class.java)
        moshi.adapter<Map<UUID, LppAnnotationData>>(type)
      }

      override fun fromJson(reader: JsonReader): LppChildren? {
        // peek does not consume the token. Any other token, including null, goes to the map
        // adapter.
        return if (reader.peek() == JsonReader.Token.BEGIN_ARRAY) {
          listAdapter.fromJson(reader)?.let { LppChildren.CollectionList(it) }
        }
        else {
          mapAdapter.fromJson(reader)?.let { LppChildren.GroupMap(it) }
        }
      }

      override fun toJson(writer: JsonWriter, value: LppChildren?) {
        when (value) {
          is LppChildren.GroupMap -> mapAdapter.toJson(writer, value.map)
          is LppChildren.CollectionList -> listAdapter.toJson(writer, value.list)
          else -> writer.nullValue()
        }
      }
    }

  }
}
