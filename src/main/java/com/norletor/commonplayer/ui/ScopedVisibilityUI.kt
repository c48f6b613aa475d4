/*
 * Shows or hides the given view as the visibility source's isVisible flow emits, binding it once
 * during construction through bindLatest; it calls setVisibleOrGone where the fading variant calls
 * fade.
 */
package com.norletor.commonplayer.ui

import android.view.View
import androidx.lifecycle.LifecycleOwner
import com.norletor.commonplayer.view.setVisibleOrGone
import kotlinx.coroutines.CoroutineScope

abstract class ScopedVisibilityUI<VS : VisibilitySource>(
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
            view.setVisibleOrGone(visible)
        }
    }
}
