/*
 * Shows a warning whenever an unsupported-content error arrives, and lets the user hide it again
 * through dismiss.
 */
package com.norletor.iqplayer.contentsearch.searchpanel.viewmodel

import com.norletor.commonplayer.ui.VisibilitySource
import com.norletor.commonplayer.util.kotlin.mutablePublishFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flattenMerge
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

class LocalContentUnsupportedWarningViewModel(unsupportedErrors: Flow<Unit>) : VisibilitySource {
    /**
     * Each event sent here by dismiss becomes false in isVisible.
     */
    private val dismissEvents: MutableSharedFlow<Unit> = mutablePublishFlow<Unit>()

    // Hidden on dismiss, shown whenever an unsupported-content error arrives
    override val isVisible: Flow<Boolean> =
        flowOf(
            dismissEvents.map { false },
            unsupportedErrors.filterNotNull().map { true }
        ).flattenMerge()

    fun dismiss() {
        dismissEvents.tryEmit(Unit)
    }
}
