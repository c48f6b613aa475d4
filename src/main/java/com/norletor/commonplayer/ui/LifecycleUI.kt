/*
 * Base for UI pieces that register with a LifecycleOwner as soon as they are built, and turn flows
 * into collector coroutines launched in nullableScope. Each binding call launches one collector.
 * If nullableScope is null, the call returns without collecting anything, so the scope has to be
 * set before binding. The flow-first overloads only forward to the extension forms.
 */
package com.norletor.commonplayer.ui

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.norletor.commonplayer.util.kotlin.launchAndLogWarning
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce

abstract class LifecycleUI(
    nullableScope: CoroutineScope? = null,
    val lifecycleOwner: LifecycleOwner
) : LifecycleObserver {

    protected var nullableScope: CoroutineScope? = nullableScope
    init {
        // Runs during construction, so each instance is added as an observer of the owner's
        // lifecycle before any binding.
        lifecycleOwner.lifecycle.addObserver(this)
    }

    infix fun <T> Flow<T>.bind(block: suspend (T) -> Unit) {
        (nullableScope ?: return).launchAndLogWarning {
            collect {
                block(it)
            }
        }
    }

    protected infix fun <T> Flow<T>.bindLatest(block: suspend (T) -> Unit) {
        (nullableScope ?: return).launchAndLogWarning {
            // collectLatest cancels a block that is still running when a newer value arrives, so
            // only work for the latest value is sure to finish.
            collectLatest {
                block(it)
            }
        }
    }

    protected fun <T> Flow<T>.bindWith(block: suspend (T) -> Unit) = bind(block)

    // The same bindings with the flow as the first argument, the form most UIs call.
    @JvmName("bindFlow")
    fun <T> bind(flow: Flow<T>, block: suspend (T) -> Unit) = flow.bind(block)

    @JvmName("bindLatestFlow")
    protected fun <T> bindLatest(flow: Flow<T>, block: suspend (T) -> Unit) = flow.bindLatest(block)

    protected fun <T> Flow<T>.bindWithoutThreadSwitch(block: suspend (T) -> Unit) {
        (nullableScope ?: return).launchAndLogWarning(Dispatchers.Unconfined) {
            collectLatest {
                block(it)
            }
        }
    }

    @JvmName("bindFlowWithoutThreadSwitch")
    protected fun <T> bindWithoutThreadSwitch(flow: Flow<T>, block: suspend (T) -> Unit) = flow.bindWithoutThreadSwitch(block)

    @JvmName("bindFlowWithDebounce")
    protected fun <T> bindWithDebounce(flow: Flow<T>, timeoutMillis: Long = 500, block: suspend (T) -> Unit) =
        flow.bindWithDebounce(timeoutMillis, block)

    protected fun <T> Flow<T>.bindWithDebounce(timeoutMillis: Long = 500, block: suspend (T) -> Unit) {
        (nullableScope ?: return).launchAndLogWarning {
            // A value passes only after timeoutMillis with no newer one. With the default of 500,
            // values arriving 100 ms apart are dropped until a 500 ms pause.
            debounce(timeoutMillis).collect{
                block(it)
            }
        }
   }
}
