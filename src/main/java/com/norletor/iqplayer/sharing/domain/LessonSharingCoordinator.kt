/*
 * Tracks which sharing audiences are active and publishes that map as a flow. Delivery updates
 * from the monitor set the LppClassAudience entry and, for local lessons, start the local sharer.
 * A per-audience request runs in scope and checks eligibility. It then starts local sharing once
 * and waits for the initial-sharing flow to complete before notifying the audience.
 */
package com.norletor.iqplayer.sharing.domain

import com.norletor.commonplayer.util.kotlin.launchAndLogWarningIn
import com.norletor.commonplayer.util.kotlin.launchWithStack
import com.norletor.iqplayer.realtime.LppClassAudience
import com.norletor.iqplayer.sharing.domain.SharingAudience.Key
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.onEach

class LessonSharingCoordinator(
    private val scope: CoroutineScope,
    audiences: Set<SharingAudience>,
    private val localLessonSharer: LocalLessonSharer,
    val isLocalLesson: Boolean,
    lessonDeliveryMonitor: LessonDeliveryMonitor,
) {
    private val audienceByKey = audiences.associateBy { it.key }
    private var sharingStarted = false
    /**
     * Missing keys read as false through getValue, so an audience that was never started counts as
     * not sharing.
     */
    private val sharingStateByAudience = mutableMapOf<Key, Boolean>().withDefault { false }

    private val _isSharingByAudience =
        MutableStateFlow<Map<Key, Boolean>>(sharingStateByAudience.toMap())
    val isSharingByAudience: Flow<Map<Key, Boolean>> = _isSharingByAudience

    val isInitialSharingInProgress =
        if (isLocalLesson) localLessonSharer.isInitialSharingInProgress
        else flowOf(false)

    /**
     * This is evaluated once, on first read; later delivery updates or startSharing calls do not
     * change it.
     */
    val isInitialSharingRequired by lazy {
        isLocalLesson && !sharingStarted
    }

    init {
        lessonDeliveryMonitor.isLessonDelivered
            .onEach { isDelivered ->
                sharingStarted = isDelivered
                if (isDelivered) {
                    audienceByKey[LppClassAudience.Key]?.onLessonAlreadyShared()
                }
                // The class audience entry mirrors delivery state directly: true on delivery,
                // false when the monitor reports not delivered.
                sharingStateByAudience[LppClassAudience.Key] = isDelivered
                _isSharingByAudience.value = sharingStateByAudience.toMap()
                if (isDelivered && isLocalLesson) {
                    localLessonSharer.startSharing()
                }
            }.launchAndLogWarningIn(scope)
    }

    fun startSharing(audienceKey: Key) {
        // Only a stored true stops the request here; that state is written later, inside the
        // launched coroutine.
        val isAlreadySharing = sharingStateByAudience.getValue(audienceKey)
        if (isAlreadySharing) return
        scope.launchWithStack {
            // Throws NoSuchElementException inside the coroutine if the key was not among the
            // audiences passed to the constructor.
            val audience = audienceByKey.getValue(audienceKey)
            shareIfEligible(audience) { isReadyForSharing ->
                sharingStateByAudience[audienceKey] = isReadyForSharing
                _isSharingByAudience.value = sharingStateByAudience.toMap()
            }
        }
    }

    fun startSharing() {
        if (sharingStarted) {
            return
        }
        localLessonSharer.startSharing()
        sharingStarted = true
    }

    fun stopSharing(audienceKey: Key) {
        sharingStateByAudience[audienceKey] = false
        _isSharingByAudience.value = sharingStateByAudience.toMap()
        audienceByKey.getValue(audienceKey).onSharingIsStopped()
    }

    private suspend fun shareIfEligible(
        audience: SharingAudience,
        sharingNotification: (Boolean) -> Unit
    ) {
        if (!audience.isEligibleForSharing()) return

        sharingNotification(true)
        // Starts the local sharer at most once, guarded by sharingStarted.
        startSharing()
        audience.onSharingIsStarted()
        // Suspends until the initial sharing flow completes
        isInitialSharingInProgress.collect()
        audience.onInitialSharingIsFinished()
    }

}
