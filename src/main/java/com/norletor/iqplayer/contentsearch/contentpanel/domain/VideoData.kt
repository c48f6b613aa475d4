/*
 * Holds one video's id, title, duration text, thumbnail and image strings, and a publisher that
 * may be null.
 */
package com.norletor.iqplayer.contentsearch.contentpanel.domain

data class VideoData(
    val id: String,
    val publisher: String?,
    val title: String,
    val duration: String,
    val thumbnailUrl: String,
    val image: String
)
