/*
 * Maps each RealtimeValue to an item; RealtimeFlow sends only non-null results.
 */
package com.norletor.iqplayer.realtime.adapter

import com.norletor.commonplayer.realtime.database.RealtimeValue

interface ValueMonitor<T> {
    fun onValue(value: RealtimeValue): T?
}
