/*
 * Callbacks for children added, changed or removed under a node, plus a cancellation error.
 */
package com.norletor.commonplayer.realtime.database

interface RealtimeChildListener {
    fun onChildAdded(value: RealtimeValue)
    fun onChildChanged(value: RealtimeValue)
    fun onChildRemoved(value: RealtimeValue)
    fun onCancelled(error: Throwable)
}
