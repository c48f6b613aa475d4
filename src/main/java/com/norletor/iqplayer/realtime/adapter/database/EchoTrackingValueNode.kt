/*
 * Fans one listener on a wrapped realtime node out to many local callbacks. The shared listener is
 * attached when the first callback is added and detached when the last is removed. Errors reach
 * each callback once and then empty the list.
 */
package com.norletor.iqplayer.realtime.adapter.database

import com.norletor.commonplayer.realtime.database.RealtimeNode
import com.norletor.commonplayer.realtime.database.RealtimeValue
import com.norletor.commonplayer.realtime.database.RealtimeValueNode

internal open class EchoTrackingValueNode(
    node: RealtimeNode,
) : AbstractEchoTrackingNode(node), RealtimeValueNode {

    private val sharedListener = ValueListener()
    private val listeners = mutableListOf<(RealtimeValue?, Throwable?) -> Unit>()

    private inner class ValueListener : InnerListener() {
        override fun processValue(value: RealtimeValue) {
            processUpdateValue(value)
        }
    }

    /**
     * expectValue runs before the write is issued, and triggerFetch is called right after it
     * without waiting for the write callback.
     */
    open fun setValue(value: Any?, listener: (Throwable?) -> Unit = {}) {
        expectValue(value)
        node.setValue(value, listener)
        triggerFetch()
    }

    override fun notifyListeners(value: RealtimeValue) {
        listeners.forEach { listener ->
            listener(value, null)
        }
    }

    override fun notifyListeners(throwable: Throwable) {
        // Copying before clearing lets the callbacks run against a snapshot, so each current
        // callback sees the error once and is then dropped.
        val currentListeners = listeners.toList()
        listeners.clear()
        currentListeners.forEach { listener ->
            listener(null, throwable)
        }
    }

    override fun hasListener(): Boolean {
        return listeners.isNotEmpty()
    }

    override fun addValueListener(listener: (RealtimeValue?, Throwable?) -> Unit): (RealtimeValue?, Throwable?) -> Unit {
        listeners.add(listener)

        // Only the add that takes the list from empty registers sharedListener; later adds, even
        // of the same lambda, do not.
        if (listeners.count() == 1) {
            node.addValueListener(sharedListener)
        }

        return listener
    }

    override fun removeValueListener(listener: (RealtimeValue?, Throwable?) -> Unit) {
        listeners.remove(listener)

        if (listeners.isEmpty()) {
            node.removeValueListener(sharedListener)
        }
    }
}
