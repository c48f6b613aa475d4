/*
 * Watches a Boolean disconnection flow in a coroutine started on the given scope through
 * launchWithStack, and calls the tracking callback each time the flow changes to true. The flow
 * and the settings launcher are exposed unchanged for callers.
 */
package com.norletor.iqplayer.workspace.interactor

import com.norletor.commonplayer.util.kotlin.launchWithStack
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged

class NoNetworkInteractor(
    scope: CoroutineScope,
    val isCsLessonNetworkDisconnecteds: Flow<Boolean>,
    private val trackCsLessonNetworkDisconnected: () -> Unit,
    val launchNetworkSettings: () -> Unit,
) {
    init {
        scope.launchWithStack {
            // distinctUntilChanged drops repeats, so the values true, true, false, true give two
            // tracking calls, not three.
            isCsLessonNetworkDisconnecteds
                .distinctUntilChanged()
                .collectLatest { isDisconnected ->
                    if (isDisconnected) {
                        trackCsLessonNetworkDisconnected.invoke()
                    }
                }
        }
    }
}
