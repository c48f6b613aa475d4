/*
 * Like the lifecycle variant, but bind also collects the bound source's isVisible flow in the
 * given scope, and shows or hides the view for each emitted value.
 */
package com.norletor.commonplayer.ui

import android.view.View
import androidx.lifecycle.LifecycleOwner
import com.norletor.commonplayer.view.setVisibleOrGone
import kotlinx.coroutines.CoroutineScope

abstract class LateBindingVisibilityUI<VS : VisibilitySource>(
    lifecycleOwner: LifecycleOwner,
    protected val view: View
) : LifecycleUI(lifecycleOwner = lifecycleOwner) {

    protected var nullableViewModel: VS? = null
        private set

    open fun bind(s: CoroutineScope, vs: VS) {
        nullableScope = s
        nullableViewModel = vs
        // Must come after both assignments: the viewModel getter needs nullableViewModel, and bind
        // needs nullableScope, or it returns without collecting.
        viewModel.isVisible.bind {
            view.setVisibleOrGone(it)
        }
    }

    protected val scope: CoroutineScope
        get() = nullableScope!!
    protected val viewModel: VS
        get() = nullableViewModel!!
}
