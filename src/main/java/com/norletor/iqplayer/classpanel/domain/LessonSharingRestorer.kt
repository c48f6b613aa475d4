/*
 * Restores the sharing state of one lesson from the realtime "shared" collaboration space and
 * reports it as a SharedLesson, or null when this lesson is not the one being shared.
 * restoreSharedLesson awaits the messaging session, then reads the shared lesson id, the pace and
 * the collaboration node through the private helpers, in that order. Each helper logs and absorbs
 * its own read failure, so a bad node weakens the result instead of aborting the whole restore. On
 * every early return except the outer catch, the optional whiteboard's collaboration state is
 * initialized on Dispatchers.Main; a valid per-page state is handed to the whiteboard instead.
 */
package com.norletor.iqplayer.classpanel.domain

import com.norletor.commonplayer.boardsupport.BoardSettings
import com.norletor.commonplayer.realtime.database.RealtimeNode
import com.norletor.commonplayer.realtime.database.RealtimeValue
import com.norletor.commonplayer.realtime.database.singleValueChangeEvent
import com.norletor.commonplayer.realtime.messaging.RealtimeMessagingSession
import com.norletor.notebookplayer.classpanel.server.domain.LessonPace
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

class LessonSharingRestorer(
    private val lessonId: String,
    private val realtimeMessagingSession: Deferred<RealtimeMessagingSession>,
    private val boardSettings: BoardSettings,
    private val perPageCollaborativeWhiteboard: PerPageCollaborativeWhiteboard?
) {
    /**
     * Fallback used only when reading controlledBy throws: education boards fall back to
     * teacher-paced, all other boards to student-paced.
     */
    private val defaultPace = when {
        boardSettings.isEducationBoard() -> LessonPace.TEACHER_PACED
        else -> LessonPace.STUDENT_PACED
    }

    suspend fun restoreSharedLesson(
        dispatcher: CoroutineDispatcher = Dispatchers.Default
    ): SharedLesson? = withContext(dispatcher) {
        try {
            val shared = realtimeMessagingSession.await().getCollaborationSpace("shared")

            val sharedLessonId = getSharedLessonId(shared)

            // A null id, whether missing or from a failed read, never equals lessonId, so it also
            // gives null, the same as when another lesson is shared.
            if (sharedLessonId != lessonId) {
                Timber.d("Restore Shared Lesson: LessonId: $lessonId does not match sharedLessonId: $sharedLessonId.")
                withContext(Dispatchers.Main) { perPageCollaborativeWhiteboard?.initializeCollaborationState() }
                return@withContext null
            }

            val pace = getPaceOrDefault(shared, defaultPace)

            val collaboration = getCollaborationValue(shared)

            if (collaboration == null) {
                Timber.d("Restore Shared Lesson: No collaboration state found.")
                withContext(Dispatchers.Main) { perPageCollaborativeWhiteboard?.initializeCollaborationState() }
                return@withContext SharedLesson.Viewing(pace)
            }

            if (collaboration.id != lessonId) {
                Timber.d("Restore Shared Lesson: Collaboration lesson ID does not match sharing lesson id.")
                withContext(Dispatchers.Main) { perPageCollaborativeWhiteboard?.initializeCollaborationState() }
                return@withContext SharedLesson.Viewing(pace)
            }

            // Document mode is refused on education boards or when it is disabled, and per-page
            // mode is refused on enterprise boards; for example, a PerPage value on an enterprise
            // board restores as Viewing with the whiteboard reset.
            if ((collaboration is CollaborationValue.Document && (boardSettings.isEducationBoard() || !collaboration.enabled)) ||
                (collaboration is CollaborationValue.PerPage && boardSettings.isEnterpriseBoard())
            ) {
                Timber.d("Restore Shared Lesson: Collaboration session does not match current collaboration type.")
                withContext(Dispatchers.Main) { perPageCollaborativeWhiteboard?.initializeCollaborationState() }
                return@withContext SharedLesson.Viewing(pace)
            }

            // Only per-page collaboration carries page data; the call runs on Main like the other
            // whiteboard calls.
            if (perPageCollaborativeWhiteboard != null && collaboration is CollaborationValue.PerPage) {
                withContext(Dispatchers.Main) {
                    perPageCollaborativeWhiteboard.restoreCollaborationState(collaboration.pages)
                }
            }

            when (collaboration) {
                is CollaborationValue.Document -> SharedLesson.Document(pace)
                is CollaborationValue.PerPage -> SharedLesson.PerPage(pace)
            }
        } catch (exception: Exception) {
            // Reached when awaiting the session or opening the space throws; unlike the early
            // returns, this path leaves the whiteboard untouched.
            Timber.e(exception, "Restore Shared Lesson: Unknown failure.")
            null
        }
    }

    private suspend fun getSharedLessonId(shared: RealtimeNode): String? {
        return try {
            shared.getNode("central/lessonId").singleValueChangeEvent().string
        } catch (exception: Exception) {
            Timber.e(exception, "Restore Shared Lesson: Get shared/central/lessonId failed.")
            null
        }
    }

    /**
     * Any stored value other than "creator", including null, maps to student pace; the default
     * applies only when the read throws, so a missing controlledBy gives STUDENT_PACED even on an
     * education board.
     */
    private suspend fun getPaceOrDefault(shared: RealtimeNode, pace: LessonPace) =
        try {
            val paceControlledBy =
                shared.getNode("central/pace/controlledBy").singleValueChangeEvent().string

            when (paceControlledBy) {
                "creator" -> LessonPace.TEACHER_PACED
                else -> LessonPace.STUDENT_PACED
            }
        } catch (exception: Exception) {
            Timber.e(exception, "Restore Shared Lesson: Get shared/central/pace/controlledBy failed.")
            pace
        }

    /**
     * Returns null when the node holds no map, when mode is not a string or is not "file" or
     * "page", or when a parser finds a missing field; the caller treats every one of these as no
     * collaboration.
     */
    private suspend fun getCollaborationValue(shared: RealtimeNode): CollaborationValue? {
        return try {
            val collaboration =
                shared.getNode("collaboration").singleValueChangeEvent().map ?: return null

            val mode = collaboration["mode"] as? String ?: return null

            when (mode) {
                "file" -> parseDocumentValue(collaboration)
                "page" -> parsePerPageValue(collaboration)
                else -> null
            }
        } catch (exception: Exception) {
            Timber.e(exception, "Restore Shared Lesson: Get shared/collaboration failed.")
            null
        }
    }

    /**
     * Both fields are required; a missing or wrongly typed id or enabled makes the whole value
     * null.
     */
    private fun parseDocumentValue(collaboration: Map<String, Any?>): CollaborationValue.Document? {
        val id = collaboration["id"] as? String ?: return null
        val enabled = collaboration["enabled"] as? Boolean ?: return null
        return CollaborationValue.Document(id, enabled)
    }

    private fun parsePerPageValue(collaboration: Map<String, Any?>): CollaborationValue.PerPage? {
        val id = collaboration["id"] as? String ?: return null
        // The cast checks only that pages is a Map; the key and inner value types are not verified
        // here.
        val pages = collaboration["pages"] as? Map<String, Map<String, String>> ?: return null
        return CollaborationValue.PerPage(id, pages)
    }
}
