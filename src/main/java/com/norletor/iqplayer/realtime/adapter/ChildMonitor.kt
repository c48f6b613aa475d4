/*
 * Callbacks that turn a realtime child's addition, change or removal into a T.
 */
package com.norletor.iqplayer.realtime.adapter

import com.norletor.commonplayer.realtime.database.RealtimeValue

interface ChildMonitor<T> {
    fun onChildAdded(value: RealtimeValue): T
    fun onChildChanged(value: RealtimeValue): T
    fun onChildRemoved(value: RealtimeValue): T
}
