/*
 * Turns RealtimeNode listener callbacks into Flows. A value or child listener is registered, each
 * event passes through a monitor, and only non-null results are sent. A listener error closes the
 * flow with that error, and awaitClose removes the listener when the flow ends.
 */
package com.norletor.iqplayer.realtime.adapter

import com.norletor.commonplayer.realtime.database.RealtimeChildListener
import com.norletor.commonplayer.realtime.database.RealtimeNode
import com.norletor.commonplayer.realtime.database.RealtimeValue
import com.norletor.commonplayer.util.kotlin.unlimitedFlow

import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow

class RealtimeFlow {

    companion object {
        fun <T> create(node: RealtimeNode, monitor: ValueMonitor<T>): Flow<T> = unlimitedFlow {
            val listener = node.addValueListener { value, error ->
                if (error != null) close(error)
                else if (value != null) {
                    // Null node values are skipped, and a null monitor result sends nothing;
                    // trySend does not suspend inside the callback.
                    monitor.onValue(value)?.run { trySend(this) }
                }
            }

            awaitClose { node.removeValueListener(listener) }
        }

        /**
         * Wraps a plain lambda as a ValueMonitor, so callers can pass a function instead.
         */
        fun <T> create(node: RealtimeNode, action: (RealtimeValue) -> T?) =
            create(node, object : ValueMonitor<T> {
                override fun onValue(value: RealtimeValue) = action(value)
            })

        fun <T> create(node: RealtimeNode, monitor: ChildMonitor<T>): Flow<T> = unlimitedFlow {

            val listener = node.addChildListener(object : RealtimeChildListener {
                override fun onChildAdded(value: RealtimeValue) {
                    // Each child event goes to its matching monitor method, and null results are
                    // dropped.
                    monitor.onChildAdded(value)?.let { trySend(it) }
                }

                override fun onChildChanged(value: RealtimeValue) {
                    monitor.onChildChanged(value)?.let { trySend(it) }
                }

                override fun onChildRemoved(value: RealtimeValue) {
                    monitor.onChildRemoved(value)?.let { trySend(it) }
                }

                override fun onCancelled(error: Throwable) {
                    close(error)
                }
            })

            awaitClose { node.removeChildListener(listener) }
        }
    }
}
