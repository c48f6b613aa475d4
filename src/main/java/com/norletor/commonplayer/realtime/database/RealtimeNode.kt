/*
 * Declares a node handle that reaches child nodes by relative path, writes or deletes its value
 * with an error callback, and registers child listeners and one-shot value listeners. The
 * extensions below adapt these callbacks to coroutines. The suspend call resumes once, with a
 * value or an error. The flows stream each reported value until collection stops, then remove
 * their listener. The string and map flows filter the same value flow.
 */
package com.norletor.commonplayer.realtime.database

import com.norletor.commonplayer.util.kotlin.unlimitedFlow
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

interface RealtimeNode : RealtimeValueNode {

    /**
     * Get a child of this location.
     * @param path Should only be a relative path, eg grandchild or grandchild/great-grandson
     *             but not /root or with parent syntax e.g. ../parent/child
     */
    fun getNode(path: String): RealtimeNode

    val key: String

    /**
     * Set the value at this location.
     */
    fun setValue(value: Any?, listener: (error: Throwable?) -> Unit = {})

    /**
     * Deletes the value at this location.
     */
    fun clearValue(listener: (error: Throwable?) -> Unit = {})

    fun addSingleValueListener(listener: (result: RealtimeValue?, error: Throwable?) -> Unit)

    fun addChildListener(listener: RealtimeChildListener): RealtimeChildListener

    fun removeChildListener(listener: RealtimeChildListener)

    fun getNodeWithMonotonicKey(): RealtimeNode
}

@ExperimentalCoroutinesApi
suspend fun RealtimeNode.singleValueChangeEvent(): RealtimeValue {
    // Suspends until the listener reports. An error is rethrown to the caller, and a non-null
    // value is returned.
    return suspendCancellableCoroutine { cont ->
        addSingleValueListener { realtimeValue, throwable ->
            when {
                throwable != null -> {
                    cont.resumeWithException(throwable)
                }
                realtimeValue != null -> {
                    cont.resume(realtimeValue)
                }
            }
        }
    }
}

@ExperimentalCoroutinesApi
val RealtimeValueNode.valueChangeEvents: Flow<RealtimeValue>
    get() = unlimitedFlow {
        val listener : (RealtimeValue?, Throwable?) -> Unit = { realtimeValue, throwable ->
            when {
                // Closing with the error ends the flow, so the collector sees the exception
                // thrown.
                throwable != null -> {close(throwable)
                }
                realtimeValue != null -> {trySend(realtimeValue)
                }
            }
        }

        addValueListener(listener)

        // Keeps the producer open until the flow closes or collection is cancelled, then detaches
        // the listener so the node stops feeding a finished flow.
        awaitClose { removeValueListener(listener) }
    }



/**
 * Skips every event whose string is null, so the non-null assertion in map cannot fail; the map
 * flow below works the same way.
 */
@ExperimentalCoroutinesApi
val RealtimeValueNode.stringValueChangeEvents: Flow<String>
    get() = valueChangeEvents.filter { it.string != null}.map { it.string!! }

@ExperimentalCoroutinesApi
val RealtimeValueNode.mapValueChangeEvents: Flow<Map<String, Any>>
    get() = valueChangeEvents.filter { it.map != null}.map { it.map!! }
