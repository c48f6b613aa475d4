/*
 * Wraps a realtime node so its children can be written locally. Child events from the backend go
 * straight to registered listeners, except for children written through this object and not yet
 * idle: those events go to a per-child tracking node, which reports them later through
 * notifyListeners. One shared listener is attached to the underlying node while this object has
 * subscribers. presentChildIds records which children listeners have been told exist, so a tracked
 * child's update is reported as added, changed or removed.
 */
package com.norletor.iqplayer.realtime.adapter.database

import com.norletor.commonplayer.realtime.database.RealtimeChildListener
import com.norletor.commonplayer.realtime.database.RealtimeNode
import com.norletor.commonplayer.realtime.database.RealtimeValue

internal class EchoTrackingParentNode(
    private val node: RealtimeNode
) {

    /**
     * Children written through this parent that have not yet gone idle; getChildNode creates
     * entries and only the child's resumeIdle removes them.
     */
    private val nonIdleChildren = mutableMapOf<String, EchoTrackingChildNode>()
    private val presentChildIds = mutableSetOf<String>()
    private val listeners = mutableListOf<RealtimeChildListener>()
    private val sharedListener = ChildListener()

    fun setValue(value: Map<String, Any?>, listener: (Throwable?) -> Unit = {}) {
        // The new map replaces the whole node, so the present set becomes exactly its keys.
        presentChildIds.run {
            clear()
            addAll(value.keys)
        }

        // Tracked children missing from the new map are included so they expect null; e.g. with
        // tracked child "b" and value {a: 1}, "b" gets expectValueFromParent(null).
        val childKeys = value.keys + nonIdleChildren.keys
        childKeys.forEach { childKey ->
            getChildNode(childKey).expectValueFromParent(value[childKey])
        }
        // Each affected child records its expectation before the write and triggers its fetch only
        // after it.
        node.setValue(value, listener)
        childKeys.forEach { childKey ->
            getChildNode(childKey).triggerFetchFromParent()
        }
    }

    fun setChildValue(
        childName: String,
        value: Any?,
        listener: (Throwable?) -> Unit = {}
    ) {
        updatePresentChildIds(childName, value)
        getChildNode(childName).setValue(value, listener)
    }

    fun addChildListener(listener: RealtimeChildListener) {
        listeners += listener
        // The shared listener is attached only for the first subscriber; removeChildListener
        // detaches it once the list is empty.
        if (listeners.size == 1) {
            node.addChildListener(sharedListener)
        }
    }

    fun removeChildListener(listener: RealtimeChildListener) {
        listeners -= listener
        if (listeners.isEmpty()) {
            node.removeChildListener(sharedListener)
        }
    }

    fun addSingleValueListener(listener: (RealtimeValue?, Throwable?) -> Unit) {
        node.addSingleValueListener(listener)
    }

    private fun updatePresentChildIds(childName: String, value: Any?) {
        // A null value means the child is deleted.
        if (value == null) {
            presentChildIds.remove(childName)
        } else {
            presentChildIds += childName
        }
    }

    private fun getChildNode(childName: String): EchoTrackingChildNode {
        // Any name not already tracked gets a fresh child node, which puts it under tracking.
        return nonIdleChildren.getOrPut(childName) {
            EchoTrackingChildNode(node.getNode(childName))
        }
    }

    inner class ChildListener : RealtimeChildListener {
        override fun onChildAdded(value: RealtimeValue) {
            // A tracked child takes the event itself and decides what listeners see; an untracked
            // child is forwarded directly.
            nonIdleChildren[value.key]?.let {
                it.processValueForParent(value)
            } ?: run {
                presentChildIds += value.key
                listeners.forEach { it.onChildAdded(value) }
            }
        }

        override fun onChildChanged(value: RealtimeValue) {
            nonIdleChildren[value.key]?.let {
                it.processValueForParent(value)
            } ?: run {
                listeners.forEach { it.onChildChanged(value) }
            }
        }

        override fun onChildRemoved(value: RealtimeValue) {
            nonIdleChildren[value.key]?.let {
                // The tracked child receives an empty value for the key, so removal goes through
                // the same update path as other changes.
                it.processValueForParent(RealtimeNull(value.key))
            } ?: run {
                presentChildIds -= value.key
                listeners.forEach { it.onChildRemoved(value) }
            }
        }

        override fun onCancelled(error: Throwable) {
            listeners.forEach { it.onCancelled(error) }
        }
    }

    inner class EchoTrackingChildNode(node: RealtimeNode) :
        AbstractEchoTrackingNode(node = node) {

        fun setValue(value: Any?, listener: (Throwable?) -> Unit = {}) {
            expectValue(value)
            node.setValue(value, listener)
            triggerFetch()
        }

        fun expectValueFromParent(value: Any?) {
            super.expectValue(value)
        }

        fun triggerFetchFromParent() {
            super.triggerFetch()
        }

        fun processValueForParent(value: RealtimeValue) {
            super.processUpdateValue(value)
        }

        override fun resumeIdle() {
            // Going idle drops the child from tracking, so later events for its key are forwarded
            // directly again.
            nonIdleChildren.remove(node.key)
            super.resumeIdle()
        }

        /**
         * Picks the callback from prior presence and the new value. For example, an absent key
         * with a non-empty value gives onChildAdded and marks the key present; a present key with
         * an empty value gives onChildRemoved and drops it.
         */
        override fun notifyListeners(value: RealtimeValue) {
            value.run {
                (if (presentChildIds.contains(key) && isEmpty) {
                    RealtimeChildListener::onChildRemoved
                } else if (presentChildIds.contains(key)) {
                    RealtimeChildListener::onChildChanged
                } else if (isNotEmpty) {
                    RealtimeChildListener::onChildAdded
                } else {
                    // Empty value for an absent child: nothing to report
                    { _: RealtimeChildListener, _: RealtimeValue -> }
                }).run {
                    updatePresentChildIds(key, any)
                    listeners.forEach { invoke(it, value) }
                }
            }
        }

        override fun notifyListeners(throwable: Throwable) {
            // Snapshot before clearing so every listener is still notified; after an error, all of
            // the parent's listeners are dropped.
            listeners.toList().apply {
                listeners.clear()
                forEach { it.onCancelled(throwable) }
            }
        }

        /**
         * Checks the parent's listeners, since a child node keeps none of its own.
         */
        override fun hasListener(): Boolean = listeners.isNotEmpty()
    }
}
