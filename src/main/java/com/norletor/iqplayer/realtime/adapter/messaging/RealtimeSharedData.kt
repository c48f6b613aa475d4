/*
 * Pairs one key with a string payload, compared by value.
 */
package com.norletor.iqplayer.realtime.adapter.messaging

data class RealtimeSharedData(
    val key: String,
    val data: String,
)
