/*
 * Builds JSON node wrappers from raw realtime nodes and bridges callback APIs to coroutines. Each
 * factory wraps the node in a tracking adapter first. One adapter turns a suspend JSON listener
 * into a realtime value callback, and the other turns a continuation into a completion callback.
 */
package com.norletor.iqplayer.lpp3.node

import com.norletor.commonplayer.realtime.database.RealtimeNode
import com.norletor.commonplayer.realtime.database.RealtimeValue
import com.norletor.commonplayer.util.kotlin.SerialLauncher
import com.norletor.iqplayer.realtime.adapter.database.EchoTrackingParentNode
import com.norletor.iqplayer.realtime.adapter.database.EchoTrackingTreeNode
import com.norletor.iqplayer.realtime.adapter.database.EchoTrackingValueNode
import com.norletor.iqplayer.util.kotlin.convertAnyToJsonElement

import kotlinx.serialization.json.JsonElement

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Shares its class's name, so a call reads like construction straight from a raw node.
 */
fun EchoFilterJsonValueNode(node: RealtimeNode, serialLauncher: SerialLauncher): EchoFilterJsonValueNode {
    return EchoFilterJsonValueNode(
        EchoTrackingValueNode(node),
        serialLauncher
    )
}

fun EchoFilterJsonTreeNode(node: RealtimeNode, serialLauncher: SerialLauncher): EchoFilterJsonTreeNode {
    return EchoFilterJsonTreeNode(
        EchoTrackingTreeNode(node),
        serialLauncher
    )
}

fun EchoFilterJsonParentNode(node: RealtimeNode, serialLauncher: SerialLauncher): EchoFilterJsonParentNode {
    return EchoFilterJsonParentNode(
        EchoTrackingParentNode(node),
        serialLauncher
    )
}

// Forwards realtime values as JSON to this listener, one at a time on the serial launcher.
internal fun (suspend (JsonElement) -> Unit).asRealtimeValueListener(
    serialLauncher: SerialLauncher
): (RealtimeValue?, Throwable?) -> Unit {
    return { realtimeValue, error ->
        if (error == null) {
            // The conversion runs inside the launched block, so it is queued in order together
            // with the listener call.
            serialLauncher.launch {
                val jsonElement = convertAnyToJsonElement(realtimeValue?.any)
                this@asRealtimeValueListener(jsonElement)
            }
        }
    }
}

/**
 * Resumes the continuation on each call, so the returned callback must fire only once, because a
 * second resume throws.
 */
internal fun Continuation<Unit>.toCompletionListener(): (Throwable?) -> Unit {
    return { error ->
        if (error != null) {
            resumeWithException(error)
        } else {
            resume(Unit)
        }
    }
}
