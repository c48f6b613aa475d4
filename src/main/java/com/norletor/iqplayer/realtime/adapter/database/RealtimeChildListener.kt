/*
 * Receives child additions, changes and removals under a node, or a cancellation error.
 */
package com.norletor.iqplayer.realtime.adapter.database

interface RealtimeChildListener {
    fun onChildAdded(value: RealtimeValue)
    fun onChildChanged(value: RealtimeValue)
    fun onChildRemoved(value: RealtimeValue)
    fun onCancelled(error: Throwable)
}
