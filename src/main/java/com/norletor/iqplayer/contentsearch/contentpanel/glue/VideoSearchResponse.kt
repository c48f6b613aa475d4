/*
 * Wraps one page of video entries with a total estimate and an offset.
 */
package com.norletor.iqplayer.contentsearch.contentpanel.glue

internal data class VideoSearchResponse(
    val totalEstimatedMatches: Int?,
    val value: List<VideoItem>?,
    val nextOffset: String?
)
