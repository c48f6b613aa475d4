/*
 * Lets callers attach and detach value listeners on a realtime database node.
 */
package com.norletor.iqplayer.realtime.adapter.database

interface RealtimeValueNode {
    fun addValueListener(
        listener: RealtimeValueListener,
    ): RealtimeValueListener

    fun removeValueListener(
        listener: RealtimeValueListener,
    )
}
