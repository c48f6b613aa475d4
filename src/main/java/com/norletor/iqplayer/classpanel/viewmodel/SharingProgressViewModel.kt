/*
 * Decides when sharing progress is visible. It is never visible when the coordinator needs no
 * initial sharing. Otherwise it shows only while initial sharing is in progress and the network is
 * connected, and it starts hidden.
 */
package com.norletor.iqplayer.classpanel.viewmodel

import com.norletor.commonplayer.ui.VisibilitySource
import com.norletor.iqplayer.sharing.domain.LessonSharingCoordinator

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combineTransform
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.onStart

class SharingProgressViewModel(
    lessonSharingCoordinator: LessonSharingCoordinator,
    isNetworkConnected: Flow<Boolean>
) : VisibilitySource {

    /**
     * The requirement is read once at construction, so a later change to it is not seen.
     */
    private val visibility = if (!lessonSharingCoordinator.isInitialSharingRequired) {
        flowOf(false)
    } else {
        lessonSharingCoordinator.isInitialSharingInProgress
            .distinctUntilChanged()
            .combineTransform(isNetworkConnected) { inProgress, connected ->
                emit(inProgress && connected)
                // Keep the progress shown for a minimum time once sharing starts
                if (inProgress) {
                    // The transform suspends here, so newer progress or connection values wait and
                    // only the latest one is handled after the delay. A shown state therefore
                    // stays for at least 2000 ms.
                    delay(MIN_SHOW_TIME)
                }
            }
            .onStart { emit(false) }
    }

    override val isVisible: Flow<Boolean> = visibility

    companion object {
        private const val MIN_SHOW_TIME = 2000L
    }
}
