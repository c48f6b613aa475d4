/*
 * Adds CoroutineScope behaviour to LifecycleUI by delegating to the passed scope.
 */
package com.norletor.commonplayer.ui

import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.CoroutineScope

abstract class ScopedLifecycleUI(
    scope: CoroutineScope,
    lifecycleOwner: LifecycleOwner
) : LifecycleUI(scope, lifecycleOwner), CoroutineScope by scope {
    /**
     * Throws during construction if nullableScope is null.
     */
    protected val scope: CoroutineScope = nullableScope!!
}
