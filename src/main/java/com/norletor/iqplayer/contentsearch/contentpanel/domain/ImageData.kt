/*
 * Pairs an image's thumbnail URL and size with the full content's MIME type, URL and size.
 */
package com.norletor.iqplayer.contentsearch.contentpanel.domain

import com.norletor.iqplayer.util.math.SimplePoint

data class ImageData(
    val thumbnailUrl: String,
    val thumbnailSize: SimplePoint,

    val contentMimeType: String,
    val contentUrl: String,
    val contentSize: SimplePoint
)
