package com.norletor.iqplayer.util.ui

import android.view.View

import androidx.lifecycle.LifecycleOwner

import com.norletor.commonplayer.ui.common.LifecycleUI

import kotlinx.coroutines.flow.Flow

/**
 * Binds a [View] to visibility flow which can be passed in.
 */
abstract class VisibilityUI(
    view: View,
    lifecycleOwner: LifecycleOwner,
    isVisibles: Flow<Boolean>,
) : LifecycleUI(lifecycleOwner) {

    /**
     * False maps to GONE, not INVISIBLE, so the view gives up its layout space while hidden.
     */
    init {
        isVisibles.bind { visible ->
            view.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }
}
