/*
 * Wraps an EchoTrackingParentNode so callers use JsonElement values and suspend functions. Writes
 * convert JSON to plain values and suspend until the node's completion callback resumes them.
 * Child events coming back are converted to JSON and passed to suspend callbacks through
 * serialLauncher. setListeners replaces any earlier child listener, and clearListeners detaches
 * it.
 */
package com.norletor.iqplayer.lpp3.node

import com.norletor.commonplayer.realtime.database.RealtimeChildListener
import com.norletor.commonplayer.realtime.database.RealtimeValue
import com.norletor.commonplayer.util.kotlin.SerialLauncher
import com.norletor.iqplayer.realtime.adapter.database.EchoTrackingParentNode
import com.norletor.iqplayer.util.kotlin.convertAnyToJsonElement
import com.norletor.iqplayer.util.kotlin.convertJsonElementToAny
import kotlin.coroutines.suspendCoroutine
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

class EchoFilterJsonParentNode internal constructor(
    private val node: EchoTrackingParentNode,
    private val serialLauncher: SerialLauncher
) {
    /**
     * The child listener attached to node, kept so clearListeners can remove that exact instance;
     * null when none is attached.
     */
    private var realtimeChildListener: RealtimeChildListener? = null

    suspend fun setValue(
        value: JsonObject
    ) {
        // The caller resumes only once the completion listener built from this continuation is
        // invoked by the node.
        suspendCoroutine { continuation ->
            @Suppress("UNCHECKED_CAST")
            node.setValue(
                value = convertJsonElementToAny(value) as Map<String, Any>,
                listener = continuation.toCompletionListener()
            )
        }
    }

    suspend fun setChildValue(
        childName: String,
        value: JsonElement
    ) {
        suspendCoroutine { continuation ->
            node.setChildValue(
                childName = childName,
                value = convertJsonElementToAny(value),
                listener = continuation.toCompletionListener()
            )
        }
    }

    fun setListeners(
        onChildAdded: suspend (key: String, JsonElement) -> Unit,
        onChildChanged: suspend (key: String, JsonElement) -> Unit,
        onChildRemoved: suspend (key: String) -> Unit,
        onInitialChildrenAdded: suspend () -> Unit
    ) {
        // Detaching the previous listener first keeps a single child listener registered, so
        // calling setListeners twice does not deliver each event twice.
        clearListeners()

        val listener = object : RealtimeChildListener {
            override fun onChildAdded(value: RealtimeValue) {
                // The node's callbacks are not suspend functions, so each suspend callback is
                // started with serialLauncher.launch instead of being called directly.
                serialLauncher.launch {
                    onChildAdded(
                        value.key,
                        convertAnyToJsonElement(value.any)
                    )
                }
            }

            override fun onChildChanged(value: RealtimeValue) {
                serialLauncher.launch {
                    onChildChanged(
                        value.key,
                        convertAnyToJsonElement(value.any)
                    )
                }
            }

            override fun onChildRemoved(value: RealtimeValue) {
                serialLauncher.launch {
                    onChildRemoved(value.key)
                }
            }

            override fun onCancelled(error: Throwable) {
                // Do nothing
            }
        }

        realtimeChildListener = listener

        node.apply {
            addChildListener(listener = listener)

            // onInitialChildrenAdded runs from the node's single-value callback, which ignores
            // both the value and the error it receives.
            addSingleValueListener { _, _ ->
                serialLauncher.launch {
                    onInitialChildrenAdded()
                }
            }
        }
    }

    fun clearListeners() {
        // Does nothing when no listener is stored; otherwise it removes the listener and clears
        // the field, so a second call is a no-op.
        realtimeChildListener?.run {
            node.removeChildListener(listener = this)

            realtimeChildListener = null
        }
    }
}
