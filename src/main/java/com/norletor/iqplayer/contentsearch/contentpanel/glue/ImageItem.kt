package com.norletor.iqplayer.contentsearch.contentpanel.glue

/** A single image hit from the image search. */
internal data class ImageItem(
    val name: String?,
    val thumbnailUrl: String?,
    val thumbnail: ThumbnailSize?,
    val largeThumbnailUrl: String?,
    val largeThumbnail: ThumbnailSize?,
    val contentUrl: String?,
    val hostPageUrl: String?,
    val contentSize: String?,
    val encodingFormat: String?,
    val width: Int?,
    val height: Int?,
    val cDNContentUrl: String?,
    val hostPageDisplayUrl: String? = null,
)
