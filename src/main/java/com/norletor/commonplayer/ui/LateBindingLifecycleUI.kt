/*
 * Lets a LifecycleUI get its coroutine scope and view model after construction, through bind.
 * Until bind runs, the inherited flow bindings do nothing, because nullableScope is null. The
 * scope and viewModel getters, and launchSubLifecycleUI, need bind to have run first.
 */
package com.norletor.commonplayer.ui

import androidx.lifecycle.LifecycleOwner
import com.norletor.commonplayer.util.kotlin.launchWithStack
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

abstract class LateBindingLifecycleUI<VM : Any>(
    lifecycleOwner: LifecycleOwner
) : LifecycleUI(lifecycleOwner = lifecycleOwner) {

    protected var nullableViewModel: VM? = null
        private set

    /**
     * Calling bind again replaces both references, and coroutines already launched stay in the old
     * scope.
     */
    open fun bind(s: CoroutineScope, vm: VM) {
        nullableScope = s
        nullableViewModel = vm
    }

    /**
     * Throws NullPointerException if read before bind. viewModel behaves the same way.
     */
    val scope: CoroutineScope
        get() = nullableScope!!

    val viewModel: VM
        get() = nullableViewModel!!

    // Runs the block with a child LifecycleUI bound to the launched coroutine's scope.
    fun launchSubLifecycleUI(block: suspend (LifecycleUI) -> Unit): Job =
        scope.launchWithStack {
            object : LifecycleUI(nullableScope = this, lifecycleOwner = lifecycleOwner) {}.run {
                block(this)
            }
        }
}
