/*
 * Holds one page of image hits returned by the search call.
 */
package com.norletor.iqplayer.contentsearch.contentpanel.glue

/**
 * Every field may be null, including the hit list.
 */
internal data class ImageSearchResponse(
    val totalEstimatedMatches: Int?,
    val nextOffset: String?,
    val value: List<ImageItem>?,
)
