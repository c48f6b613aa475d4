/*
 * Holds one string payload under a string key, compared by value.
 */
package com.norletor.commonplayer.realtime.messaging

data class RealtimeSharedData(
    val key: String,
    val data: String
)
