/*
 * Registers and unregisters value callbacks; addValueListener returns a callback of the same type
 * that removeValueListener accepts.
 */
package com.norletor.commonplayer.realtime.database

interface RealtimeValueNode {
    fun addValueListener(listener: (realtimeValue: RealtimeValue?, throwable: Throwable?) -> Unit): (realtimeValue: RealtimeValue?, throwable: Throwable?) -> Unit
    fun removeValueListener(listener: (realtimeValue: RealtimeValue?, throwable: Throwable?) -> Unit)
}
