/*
 * A four-state machine hides the realtime node's echo of a locally written value. A subclass calls
 * expectValue before writing and passes each incoming update to processUpdateValue. An update
 * equal to the expected value is dropped. A different one triggers a single read through a
 * FetchListener, and that read's result is forwarded only if it also differs. Updates arriving
 * while the read is pending are ignored, and errors reset the state to Idle before reaching the
 * error callback.
 */
package com.norletor.iqplayer.realtime.adapter.database

import com.norletor.commonplayer.realtime.database.RealtimeEquality
import com.norletor.commonplayer.realtime.database.RealtimeNode
import com.norletor.commonplayer.realtime.database.RealtimeValue
import timber.log.Timber

/**
 * Tracks values written locally so that their echo from the realtime node is ignored,
 * fetching the latest value once when the update differs from the expected echo.
 */
abstract class AbstractEchoTrackingNode(protected val node: RealtimeNode) {

    private sealed class NodeState {
        object Idle : NodeState()
        data class WaitingForEcho(val echoValue: Any?) : NodeState()
        data class SetupForFetch(
            val echoValue: Any?,
            val fetchListener: FetchListener
        ) : NodeState()
        data class WaitingForFetch(
            val echoValue: Any?,
            val fetchListener: FetchListener
        ) : NodeState()
    }

    /**
     * A null value is asserted non-null whenever no throwable is given, so callers must supply one
     * or the other.
     */
    protected abstract inner class InnerListener : (RealtimeValue?, Throwable?) -> Unit {
        override fun invoke(value: RealtimeValue?, throwable: Throwable?) {
            if (throwable == null) {
                processValue(value!!)
            } else {
                resumeIdle()
                notifyListeners(throwable)
            }
        }

        abstract fun processValue(value: RealtimeValue)
    }

    private inner class FetchListener : InnerListener() {
        override fun processValue(value: RealtimeValue) {
            val localVal = state as? NodeState.WaitingForFetch ?: return
            // FetchListener does not override equals, so this is an identity check: a read started
            // by a listener that a later setupFetch has replaced is dropped.
            if (this != localVal.fetchListener) return

            if (!RealtimeEquality.realtimeEquals(localVal.echoValue, value.any)) {
                notifyListeners(value)
            }

            resumeIdle()
        }
    }

    protected abstract fun hasListener(): Boolean

    private var state: NodeState = NodeState.Idle

    protected open fun resumeIdle() {
        state = NodeState.Idle
    }

    protected fun isIdle(): Boolean {
        return state == NodeState.Idle
    }

    protected fun expectValue(value: Any?) {
        // A second write before the first echo arrives, with someone listening, switches to
        // SetupForFetch instead, and the caller must then call triggerFetch.
        if (state != NodeState.Idle && hasListener()) {
            setupFetch(value)
        } else {
            state = NodeState.WaitingForEcho(value)
        }
    }

    private fun setupFetch(value: Any?) {
        val fetchListener = FetchListener()
        state = NodeState.SetupForFetch(value, fetchListener)
    }

    protected fun triggerFetch() {
        when (val localVal = state) {
            is NodeState.SetupForFetch -> {
                state = NodeState.WaitingForFetch(
                    localVal.echoValue,
                    localVal.fetchListener
                )
                // The state is switched before registering, so a listener firing at once already
                // finds WaitingForFetch.
                node.addSingleValueListener(localVal.fetchListener)
            }
            else -> {
            }
        }
    }

    protected fun processUpdateValue(value: RealtimeValue) {
        when (val localVal = state) {
            NodeState.Idle -> {
                Timber.d("Idle -> notify")
                notifyListeners(value)
            }
            is NodeState.WaitingForEcho -> {
                fetchLatestOrIdle(localVal, value)
            }
            is NodeState.WaitingForFetch -> {
                Timber.d("Fetching -> Ignoring")
            }
            is NodeState.SetupForFetch -> {
                // SetupForFetch must be followed by triggerFetch before the next update arrives.
                throw IllegalStateException("Fetch was expected but not triggered")
            }
        }
    }

    private fun fetchLatestOrIdle(echoList: NodeState.WaitingForEcho, value: RealtimeValue) {
        // For example, expecting 5 with an update carrying 7 starts a fetch, while an update
        // carrying 5 returns to Idle and notifies nothing.
        if (!RealtimeEquality.realtimeEquals(echoList.echoValue, value.any)) {
            fetchLatest(echoList.echoValue)
        } else {
            Timber.d("Ignoring")
            resumeIdle()
        }
    }

    private fun fetchLatest(waitingVal: Any?) {
        setupFetch(waitingVal)
        triggerFetch()
    }

    protected abstract fun notifyListeners(item: RealtimeValue)
    protected abstract fun notifyListeners(throwable: Throwable)
}
