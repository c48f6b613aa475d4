/*
 * Holds an annotation's creator and last editor ids and turns them into the nested map written to
 * the realtime node.
 */
package com.norletor.iqplayer.attribution.annotations

internal data class AttributionAnnotation(val creatorId: String? = null, val lastEditorId: String? = null) {
    /**
     * Null ids are left out: creator "t" alone gives {creator={id=t}}.
     */
    fun toMap(): Map<String, Map<String, String>> = mutableMapOf<String, Map<String, String>>().apply {
        creatorId?.let { put("creator", mapOf("id" to it)) }
        lastEditorId?.let { put("lastEditor", mapOf("id" to it)) }
    }.toMap()
}
