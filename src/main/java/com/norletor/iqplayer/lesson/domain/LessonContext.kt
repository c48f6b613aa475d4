/*
 * Bundles the objects that one running lesson needs: its scope, lesson data, realtime session,
 * sharing, pacing, whiteboard and preview services, so later code receives them as one object.
 * Every field is set once in the constructor and is read-only. isHealthy decides whether the
 * bundle is still usable by checking the scope, two app-wide bridges and the session.
 */
package com.norletor.iqplayer.lesson.domain

import com.norletor.bindings.cwbdocument.UuidProvider
import com.norletor.commonplayer.realtime.messaging.RealtimeMessagingSession
import com.norletor.iqplayer.App
import com.norletor.iqplayer.attribution.AttributionInteractor
import com.norletor.iqplayer.classpanel.domain.CollaborativeWhiteboard
import com.norletor.iqplayer.classpanel.domain.LessonPacer
import com.norletor.iqplayer.classpanel.domain.LessonSharingRestorer
import com.norletor.iqplayer.labcstate.domain.LabCollaborativeActivityRunState
import com.norletor.iqplayer.preview.domain.FilePreviewSaver
import com.norletor.iqplayer.preview.domain.ImageProvider
import com.norletor.iqplayer.preview.domain.PreviewCache
import com.norletor.iqplayer.sharing.domain.LessonDeliveryMonitor
import com.norletor.iqplayer.sharing.domain.LessonSharingCoordinator
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.isActive

/**
 * Keeps in memory all heavy objects necessary for the lesson to be executed
 */

open class LessonContext internal constructor(
    val coroutineScope: CoroutineScope,
    val lesson: InteractiveLesson,
    internal val asyncSession: Deferred<RealtimeMessagingSession>,
    val lessonType: LessonType,
    val lessonFileName: String,
    val localLesson: LocalInteractiveLesson,
    val imageProvider: ImageProvider,
    val tryGetLabCollaborativeActivityRunStateFromCache: (String) -> LabCollaborativeActivityRunState?,
    val previewCache: PreviewCache,
    val sharingCoordinator: LessonSharingCoordinator,
    val lessonPacer: LessonPacer,
    val collaborativeWhiteboard: CollaborativeWhiteboard,
    val attributionInteractor: AttributionInteractor?,
    val createPageLpp: suspend (UUID) -> String,
    val lessonDeliveryMonitor: LessonDeliveryMonitor,
    val lessonSharingRestorer: LessonSharingRestorer?,
    val remoteLessonId: String?,
    val uuidProvider: UuidProvider?,
    private val filePreviewSaver: FilePreviewSaver?,
) {
    /**
     * Returns true only when all four checks pass. The session's value is read only after
     * isCompleted and !isCancelled hold, because getCompleted throws on an unfinished Deferred, so
     * a session that is still connecting reports unhealthy instead of throwing. The function is
     * open so that subclasses can replace this test.
     */
    open fun isHealthy() =
        coroutineScope.isActive
            && App.smartIdProvider.isHealthy()
            && App.staticLabBridge.isHealthy()
            && asyncSession.run { isCompleted && !isCancelled && getCompleted().isHealthy }
}
