/*
 * Converts UUIDs to and from their standard string form; UUID.fromString throws on malformed
 * input.
 */
package com.norletor.iqplayer.util.moshi

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import java.util.UUID

class UuidAdapter {
    @ToJson
    fun toJson(id: UUID): String {
        return id.toString()
    }

    @FromJson
    fun fromJson(id: String): UUID {
        return UUID.fromString(id)
    }
}
