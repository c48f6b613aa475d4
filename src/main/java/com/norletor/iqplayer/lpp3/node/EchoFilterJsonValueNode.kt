/*
 * Adapts an EchoTrackingValueNode to JSON. setValue converts a JsonElement to a plain value and
 * suspends until the node's completion callback resumes it. setValueListener forwards node updates
 * to a suspend callback through serialLauncher, with only one listener registered at a time.
 */
package com.norletor.iqplayer.lpp3.node

import com.norletor.commonplayer.realtime.database.RealtimeValue
import com.norletor.commonplayer.util.kotlin.SerialLauncher
import com.norletor.iqplayer.realtime.adapter.database.EchoTrackingValueNode
import com.norletor.iqplayer.util.kotlin.convertJsonElementToAny
import kotlin.coroutines.suspendCoroutine
import kotlinx.serialization.json.JsonElement

class EchoFilterJsonValueNode internal constructor(
    private val node: EchoTrackingValueNode,
    private val serialLauncher: SerialLauncher
) {
    private var realtimeValueListener: ((RealtimeValue?, Throwable?) -> Unit)? = null

    suspend fun setValue(
        value: JsonElement
    ) {
        suspendCoroutine { continuation ->
            node.setValue(
                value =  convertJsonElementToAny(value),
                listener = continuation.toCompletionListener()
            )
        }
    }

    fun setValueListener(
        listener: suspend (JsonElement) -> Unit
    ) {
        // Removing the previous adapter first means repeated calls replace the listener rather
        // than add another.
        clearValueListener()

        realtimeValueListener = listener.asRealtimeValueListener(serialLauncher = serialLauncher).also { valueListener ->
            node.addValueListener(listener = valueListener)
        }
    }

    fun clearValueListener() {
        // Does nothing when no listener is set; being public, it lets callers stop updates without
        // installing a new listener.
        realtimeValueListener?.run {
            node.removeValueListener(listener = this)

            realtimeValueListener = null
        }
    }
}
