/*
 * Holds one video entry with nullable fields, all optional so a missing property can stay null.
 */
package com.norletor.iqplayer.contentsearch.contentpanel.glue

internal data class VideoItem(
    val name: String?,
    val thumbnailUrl: String?,
    val publisher: List<Publisher>?,
    val contentUrl: String?,
    val hostPageUrl: String?,
    val encodingFormat: String?,
    val width: Int?,
    val height: Int?,
    val duration: String?,
    val thumbnail: Thumbnail?,
    val creator: Creator? = null
)
