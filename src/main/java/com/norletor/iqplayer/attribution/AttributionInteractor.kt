/*
 * Tracks which attribution page of a lesson is current and keeps that page's collaboration state
 * restored and saved. Setting a page id first saves the previous page, then creates a new saver,
 * restores the page's stored state, and publishes an AttributionPage built on its node in the
 * "attribution" collaboration space. Edits go through the current page and emit a save signal,
 * which is debounced. A last save runs once the owning scope completes.
 */
package com.norletor.iqplayer.attribution

import com.norletor.commonplayer.realtime.messaging.RealtimeMessagingSession
import com.norletor.commonplayer.util.kotlin.asyncWithStack
import com.norletor.commonplayer.util.kotlin.invokeOnCompletion
import com.norletor.commonplayer.util.kotlin.launchWithStack
import com.norletor.commonplayer.util.kotlin.launchAndLogErrorIn
import com.norletor.commonplayer.util.kotlin.launchLatestAndLogErrorIn
import com.norletor.commonplayer.util.kotlin.mutablePublishFlow
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext
import timber.log.Timber

class AttributionInteractor(
    scope: CoroutineScope,
    private val realtimeMessagingSession: Deferred<RealtimeMessagingSession>,
    private val lessonId: UUID,
    private val getTeacherParticipantId: suspend () -> String
) {
    /**
     * Assigned on every page change just before the AttributionPage is built, so it is only read
     * once a non-null page id has been handled.
     */
    private lateinit var teacherParticipantId: String
    internal var wmbSaver: WmbSaver? = null

    private val _attributionPage = MutableStateFlow<AttributionPage?>(null)
    internal val attributionPage: Flow<AttributionPage?> get() = _attributionPage
    /**
     * A StateFlow ignores a value equal to the current one, so setting the same id twice does not
     * reload the page.
     */
    private val attributionPageId = MutableStateFlow<UUID?>(null)

    private val saveSignal = mutablePublishFlow<Unit>()
    /**
     * The collaboration space is looked up once, and each page change awaits the same result.
     */
    private val attributionSpaceNode = scope.asyncWithStack {
        realtimeMessagingSession.await().getCollaborationSpace("attribution")
    }

    init {
        attributionPageId.launchAndLogErrorIn(scope) { pageId ->
            if (pageId == null) {
                _attributionPage.value = null
                return@launchAndLogErrorIn
            }
            // Persist the previous page's edits before its saver is replaced.
            wmbSaver?.save()
            wmbSaver = WmbSaver(realtimeMessagingSession, lessonId, pageId)
            teacherParticipantId = getTeacherParticipantId()
            // Restoring before the node is read lets the new AttributionPage see the saved state;
            // if the restore fails, the error is logged and the page is still published.
            restoreFromWmb(pageId)
            _attributionPage.value = AttributionPage(
                attributionSpaceNode.await().getNode("$lessonId/pages/$pageId"),
                teacherParticipantId
            )
        }
        // Debounce saves: only the latest signal within the interval triggers a save
        saveSignal.launchLatestAndLogErrorIn(scope) {
            delay(MIN_SAVE_INTERVAL)
            wmbSaver?.save()
        }
        // Flush pending state once the owning scope finishes
        scope.invokeOnCompletion {
            // The owning scope has already completed, so the final save is launched outside it.
            GlobalScope.launchWithStack(Dispatchers.Main) { wmbSaver?.save() }
        }
    }

    private suspend fun restoreFromWmb(pageId: UUID) {
        try {
            realtimeMessagingSession.await().restoreCollaborationState(
                "attribution",
                lessonId.toString(),
                "attribution-$pageId",
                "$lessonId/pages/$pageId"
            )
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the coroutine still stops; every other failure is only
            // logged.
            throw e
        } catch (e: Throwable) {
            Timber.e(e)
        }
    }

    fun setAttributionPageId(pageId: UUID?) {
        attributionPageId.value = pageId
    }

    fun addAnnotationAttribution(annotationId: UUID, originatorId: UUID?) {
        // Before any page is loaded, edits are dropped and no save is signalled.
        _attributionPage.value?.apply {
            addAnnotationAttribution(annotationId, originatorId)
            saveSignal.tryEmit(Unit)
        }
    }

    fun updateAnnotationAttribution(annotationId: UUID) {
        _attributionPage.value?.apply {
            updateAnnotationAttribution(annotationId)
            saveSignal.tryEmit(Unit)
        }
    }

    fun removeAnnotationAttribution(annotationId: UUID) {
        _attributionPage.value?.apply {
            removeAnnotationAttribution(annotationId)
            saveSignal.tryEmit(Unit)
        }
    }

    internal class WmbSaver(
        private val realtimeMessagingSession: Deferred<RealtimeMessagingSession>,
        private val lessonId: UUID,
        private val pageId: UUID
    ) {
        suspend fun save() {
            // NonCancellable lets a save that has started run to the end even if the caller is
            // cancelled, for example when a newer save signal replaces a pending one.
            withContext(NonCancellable) {
                try {
                    realtimeMessagingSession.await().saveCollaborationState(
                        "attribution",
                        lessonId.toString(),
                        "attribution-$pageId",
                        "$lessonId/pages/$pageId"
                    )
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Throwable) {
                    Timber.e(e)
                }
            }
        }
    }

    private companion object {
        /**
         * Milliseconds: with edits at 0 s and 1.5 s, only the second edit's wait completes, so one
         * save runs at about 3.5 s.
         */
        private const val MIN_SAVE_INTERVAL = 2000L
    }
}
