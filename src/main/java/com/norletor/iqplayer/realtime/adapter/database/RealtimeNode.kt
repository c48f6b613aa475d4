/*
 * Defines a realtime node and coroutine adapters over its listener callbacks.
 * singleValueChangeEvent suspends until the single-value listener reports a non-null value or an
 * error. valueChangeEvents wraps the value listener in a flow that detaches the listener when the
 * flow closes. The string and map variants keep only values whose string or map form is non-null.
 */
package com.norletor.iqplayer.realtime.adapter.database

import com.norletor.commonplayer.util.kotlin.unlimitedFlow
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.suspendCancellableCoroutine

interface RealtimeNode: RealtimeValueNode {
    val key: String
    val nodeWithMonotonicKey: RealtimeNode

    fun getNode(path: String): RealtimeNode

    fun addChildListener(listener: RealtimeChildListener): RealtimeChildListener
    fun removeChildListener(listener: RealtimeChildListener)
    fun setValue(value: Any?, listener: RealtimeCompletionListener = {})
    fun addSingleValueListener(listener: (value: RealtimeValue?, error: Throwable?) -> Unit)
    fun clearValue(listener: RealtimeCompletionListener = {})
}

suspend fun RealtimeNode.singleValueChangeEvent(): RealtimeValue {
    return suspendCancellableCoroutine { continuation ->
        val listener: RealtimeValueListener = { value: RealtimeValue?, e: Throwable? ->
            if (e != null) {
                continuation.resumeWithException(e)
            } else {
                // A null value without an error resumes nothing.
                if (value != null) continuation.resume(value)
            }
        }

        addSingleValueListener(listener)
    }
}

val RealtimeValueNode.valueChangeEvents: Flow<RealtimeValue>
    get() = unlimitedFlow {
        val listener: RealtimeValueListener = { value: RealtimeValue?, e: Throwable? ->
            if (e != null) {
                // An error closes the flow, so the collector receives it as an exception.
                close(e)
            } else {
                if (value != null) {
                    trySend(value)
                }
            }
        }

        addValueListener(listener)

        // Keeps the producer open until the flow closes or its collector cancels, then removes the
        // listener.
        awaitClose { removeValueListener(listener) }
    }

val RealtimeValueNode.stringValueChangeEvents: Flow<String>
    get() = valueChangeEvents
        .filter { it.string != null }
        .map { it.string!! }

val RealtimeValueNode.mapValueChangeEvents: Flow<Map<String, Any>>
    get() = valueChangeEvents
        .filter { it.map != null }
        .map { it.map!! }
