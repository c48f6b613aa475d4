/*
 * Holds one page of video search results with optional paging counters.
 */
package com.norletor.iqplayer.contentsearch.contentpanel.glue

data class BingVideoSearchResult(
    val totalEstimatedMatches: Int?,
    val nextOffset: Int?,
    val currentOffset: Int?,
    val value: List<BingVideoData>
)
