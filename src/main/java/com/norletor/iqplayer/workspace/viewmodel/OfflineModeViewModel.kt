/*
 * Derives visibility flows for an offline reminder dialog, an online reminder dialog and a
 * touch-intercept overlay from the interactor's network-disconnected flag and touch signals.
 * Touches passed through interceptTouch matter only while disconnected, and each one shows the
 * offline dialog for a timed period. Reconnecting hides that dialog and shows the online dialog
 * for the same period. isVisible joins the three flows for VisibilitySource.
 */
package com.norletor.iqplayer.workspace.viewmodel

import com.norletor.commonplayer.ui.VisibilitySource
import com.norletor.commonplayer.util.kotlin.emitOnStart
import com.norletor.commonplayer.util.kotlin.mutablePublishFlow
import com.norletor.commonplayer.util.kotlin.or
import com.norletor.iqplayer.workspace.interactor.OfflineModeInteractor
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.dropWhile
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flattenMerge
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transformLatest

class OfflineModeViewModel(
    offlineModeInteractor: OfflineModeInteractor
) : VisibilitySource {

    companion object {
        /**
         * Milliseconds, as passed to delay: each reminder dialog hides 5000 ms after it is shown.
         */
        const val DIALOG_SHOW_TIME = 5000L
    }

    internal val touchInterceptSignals = mutablePublishFlow<Unit>()

    /**
     * transformLatest drops the touch subscription as soon as the network reconnects, so touches
     * made while connected never map to true.
     */
    private val isTouchInterceptedWhileNetworkDisconnected =
        offlineModeInteractor.isCsLessonNetworkDisconnected.transformLatest { isNetworkDisconnected ->
            emitAll(
                if (isNetworkDisconnected) {
                    touchInterceptSignals.map { true }
                } else {
                    flowOf(false)
                }
            )
        }

    val isOfflineReminderDialogVisible: Flow<Boolean> =
        flowOf(
            isTouchInterceptedWhileNetworkDisconnected,
            offlineModeInteractor.isCsLessonNetworkDisconnected.filter { !it }.map { false }
        )
            .flattenMerge()
            .transformLatest { isShown ->
                if (isShown) {
                    emit(true)
                    // A new touch during this wait cancels it through transformLatest and restarts
                    // the full five seconds.
                    delay(DIALOG_SHOW_TIME)
                    emit(false)
                } else {
                    emit(false)
                }
            }
            .conflate()
            .emitOnStart(false)
            .distinctUntilChanged()

    /**
     * dropWhile skips connected values until the first disconnect, so a lesson that starts online
     * never shows this dialog; after that, a reconnect maps to true.
     */
    val isOnlineReminderDialogVisible: Flow<Boolean> =
        offlineModeInteractor.isCsLessonNetworkDisconnected
            .dropWhile { !it }
            .map { !it }
            .distinctUntilChanged()
            .transformLatest { isShown ->
                if (isShown) {
                    emit(true)
                    delay(DIALOG_SHOW_TIME)
                    emit(false)
                } else {
                    emit(false)
                }
            }
            .conflate()
            .emitOnStart(false)
            .distinctUntilChanged()

    val isOfflineTouchInterceptOverlayVisible: Flow<Boolean> =
        offlineModeInteractor.isCsLessonNetworkDisconnected
            .emitOnStart(false)
            .distinctUntilChanged()

    override val isVisible: Flow<Boolean> =
        isOnlineReminderDialogVisible or
            isOfflineReminderDialogVisible or
            isOfflineTouchInterceptOverlayVisible

    fun interceptTouch() {
        touchInterceptSignals.tryEmit(Unit)
    }
}
