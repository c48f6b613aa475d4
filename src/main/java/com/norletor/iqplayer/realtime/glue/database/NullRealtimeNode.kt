/*
 * Implements RealtimeNode with no effect. Navigation returns this same instance, writes and reads
 * are dropped, and the add-listener calls return the listener they receive without ever invoking
 * it.
 */
package com.norletor.iqplayer.realtime.glue.database

import com.norletor.commonplayer.realtime.database.RealtimeChildListener
import com.norletor.commonplayer.realtime.database.RealtimeNode
import com.norletor.commonplayer.realtime.database.RealtimeValue

class NullRealtimeNode : RealtimeNode {
    override val key: String get() = ""

    override fun getNode(path: String): RealtimeNode {
        return this
    }

    override fun getNodeWithMonotonicKey(): RealtimeNode {
        return this
    }

    /**
     * The completion listener is never called, so any caller waiting on it for a write result gets
     * no reply.
     */
    override fun clearValue(listener: (Throwable?) -> Unit) {
    }

    override fun setValue(value: Any?, listener: (Throwable?) -> Unit) {
    }

    /**
     * No value or error is ever delivered to this listener.
     */
    override fun addSingleValueListener(listener: (RealtimeValue?, Throwable?) -> Unit) {
    }

    override fun addValueListener(listener: (RealtimeValue?, Throwable?) -> Unit): (RealtimeValue?, Throwable?) -> Unit {
        return listener
    }

    override fun removeValueListener(listener: (RealtimeValue?, Throwable?) -> Unit) {
    }

    override fun addChildListener(listener: RealtimeChildListener): RealtimeChildListener {
        return listener
    }

    override fun removeChildListener(listener: RealtimeChildListener) {
    }
}
