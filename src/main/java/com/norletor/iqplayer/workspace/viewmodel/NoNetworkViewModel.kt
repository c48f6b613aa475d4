package com.norletor.iqplayer.workspace.viewmodel

import com.norletor.commonplayer.ui.VisibilitySource
import com.norletor.commonplayer.util.kotlin.emitOnStart
import com.norletor.commonplayer.util.kotlin.mutablePublishFlow
import com.norletor.iqplayer.workspace.interactor.NoNetworkInteractor
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge

/**
 * Decides whether to show No network toast.
 */
class NoNetworkViewModel(
    private val noNetworkInteractor: NoNetworkInteractor
) : VisibilitySource {

    /**
     * Dismiss requests; each one hides the toast until the next disconnection event.
     */
    private val dismissSignals: MutableSharedFlow<Unit> = mutablePublishFlow<Unit>()

    /**
     * Toast is shown when network of the lesson is disconnected and hidden again when it is
     * dismissed.
     */
    override val isVisible: Flow<Boolean> = merge(
        noNetworkInteractor.isCsLessonNetworkDisconnecteds,
        dismissSignals.map { false },
    ).emitOnStart(false)
        .distinctUntilChanged()

    /**
     * Hides No network toast.
     */
    fun dismiss() {
        // The false merges into [isVisible] and hides the toast until the interactor emits true
        // again; a dismiss while already hidden emits nothing. The tryEmit result is ignored, so a
        // signal the flow does not accept is dropped.
        dismissSignals.tryEmit(Unit)
    }

    fun openNetworkSettings() {
        noNetworkInteractor.launchNetworkSettings()
    }
}
