/*
 * Provides a base for UI pieces that collect flows in a coroutine scope and register themselves as
 * lifecycle observers when constructed. Each bind variant launches one collector through
 * launchAndLogWarning. The variants differ in whether a slow block is cancelled, which dispatcher
 * runs it, or whether values are debounced. launchSubLifecycleUI runs a block in a nested instance
 * that shares the owner, and it removes that instance's observer when the block ends.
 */
package com.norletor.commonplayer.ui.common

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner

import com.norletor.commonplayer.util.kotlin.launchAndLogWarning
import com.norletor.commonplayer.util.kotlin.launchWithStack

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce

@Suppress("unused")
abstract class LifecycleUI(val scope: CoroutineScope,
                           protected val lifecycleOwner: LifecycleOwner) :
    CoroutineScope by scope, LifecycleObserver {
    init {
        lifecycleOwner.lifecycle.addObserver(this)
    }

    // The owner is expected to be a CoroutineScope itself.
    constructor (lifecycleOwner: LifecycleOwner)
            : this(lifecycleOwner as CoroutineScope, lifecycleOwner)

    fun <T> Flow<T>.bind(block: suspend (T) -> Unit) {
        scope.launchAndLogWarning {
            this@bind.collect(block)
        }
    }

    /**
     * collectLatest cancels a still-running block as soon as a newer value arrives.
     */
    protected fun <T> Flow<T>.bindLatest(block: suspend (T) -> Unit) {
        scope.launchAndLogWarning {
            this@bindLatest.collectLatest(block)
        }
    }

    protected fun <T> Flow<T>.bindWith(block: suspend (T) -> Unit) = bind(block)

    protected fun <T> Flow<T>.bindWithoutThreadSwitch(block: suspend (T) -> Unit) {
        // Unconfined starts the block on the emitting thread, with no dispatch, until its first
        // suspension.
        scope.launchAndLogWarning(Dispatchers.Unconfined) {
            this@bindWithoutThreadSwitch.collectLatest(block)
        }
    }

    /**
     * With the default 500 ms, values emitted 100 ms apart deliver only the last one, once 500 ms
     * pass with no new value.
     */
    protected fun <T> Flow<T>.bindWithDebounce(timeoutMillis: Long = 500,
                                               block: suspend (T) -> Unit) {
        scope.launchAndLogWarning {
            this@bindWithDebounce.debounce(timeoutMillis).collect(block)
        }
    }

    fun launchSubLifecycleUI(block: suspend LifecycleUI.() -> Unit): Job =
        launchWithStack {
            // The launched coroutine serves as the sub-UI's scope, so its bindings are cancelled
            // along with the returned Job.
            val subUI = object : LifecycleUI(this, lifecycleOwner) {}
            try {
                subUI.block()
            } finally {
                lifecycleOwner.lifecycle.removeObserver(subUI)
            }
        }
}
