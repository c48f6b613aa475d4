package com.norletor.iqplayer.contentsearch.contentpanel.glue

/**
 * Either dimension may be absent, and is then null rather than zero.
 */
internal data class Thumbnail(
    val width: Int?,
    val height: Int?
)

/**
 * The image search names the same width and height pair so.
 */
internal typealias ThumbnailSize = Thumbnail
