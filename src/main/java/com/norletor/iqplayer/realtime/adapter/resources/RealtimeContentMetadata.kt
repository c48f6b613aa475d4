/*
 * Holds realtime content metadata whose preview URL may be null.
 */
package com.norletor.iqplayer.realtime.adapter.resources

data class RealtimeContentMetadata(
    val previewUrl: String?
)
