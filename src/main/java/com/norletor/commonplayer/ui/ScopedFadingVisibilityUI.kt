/*
 * Fades the given view in or out as the visibility source's isVisible flow emits, binding it once
 * during construction through bindLatest.
 */
package com.norletor.commonplayer.ui

import android.view.View
import androidx.lifecycle.LifecycleOwner
import com.norletor.commonplayer.view.fade
import kotlinx.coroutines.CoroutineScope

abstract class ScopedFadingVisibilityUI<VS : VisibilitySource>(
    scope: CoroutineScope,
    lifecycleOwner: LifecycleOwner,
    view: View,
    visibilitySource: VS
) : ScopedLifecycleUI(scope, lifecycleOwner) {
    /**
     * Exposes the same source to subclasses.
     */
    protected val viewModel: VS = visibilitySource

    init {
        visibilitySource.isVisible.bindLatest { visible ->
            view.fade(visible)
        }
    }
}
