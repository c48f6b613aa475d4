package com.norletor.iqplayer.realtime.adapter.database

interface RealtimeNode: RealtimeValueNode {
    val key: String
    val nodeWithMonotonicKey: RealtimeNode

    fun getNode(path: String): RealtimeNode

    fun addChildListener(listener: RealtimeChildListener): RealtimeChildListener
    fun removeChildListener(listener: RealtimeChildListener)
    /**
     * The listener defaults to a no-op, so callers may skip completion handling.
     */
    fun setValue(value: Any?, listener: RealtimeCompletionListener = {})
    fun addSingleValueListener(listener: (value: RealtimeValue?, error: Throwable?) -> Unit)
    fun clearValue(listener: RealtimeCompletionListener = {})
}
