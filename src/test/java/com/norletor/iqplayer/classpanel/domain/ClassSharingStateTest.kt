/*
 * Checks what the lesson pacer, the two collaborative whiteboards and the sharing restorer put
 * into and take from the class's shared realtime tree. Two TestRealtimeSession clients join the
 * same shard. The code under test gets the teacher's session through an already completed
 * deferred, and the assertions read through the student's session, so each check crosses the
 * shared store. Every write is followed by idleMain so the posted main-thread work has run before
 * the student reads.
 */
package com.norletor.iqplayer.classpanel.domain

import android.app.Application
import com.norletor.commonplayer.boardsupport.EmulatorBoardSettingsImpl
import com.norletor.iqplayer.analytics.domain.Analytics
import com.norletor.iqplayer.realtime.TestRealtimeSession
import com.norletor.iqplayer.realtime.TestRealtimeSession.Companion.idleMain
import com.norletor.notebookplayer.classpanel.server.domain.CollaborationState
import com.norletor.notebookplayer.classpanel.server.domain.LessonPace
import java.lang.reflect.Proxy
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Lesson pace, collaborative whiteboard and the restored sharing state, as the teacher's board writes
 * them into the class's shared space and a student's client reads them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ClassSharingStateTest {
    /**
     * The components launch on this main-thread scope; tearDown cancels it so no coroutine
     * outlives its test.
     */
    private val scope = MainScope()
    /**
     * Both sessions use this one shard URL, so what one writes the other can read.
     */
    private val shard = TestRealtimeSession.newShardUrl()
    private val teacher = TestRealtimeSession(shard)
    private val student = TestRealtimeSession(shard)
    /**
     * Completed up front, so anything that awaits the session gets the teacher's at once.
     */
    private val session = CompletableDeferred<com.norletor.commonplayer.realtime.messaging.RealtimeMessagingSession>(teacher)
    /**
     * Every call on this proxy returns null, so the whiteboards can report analytics without a
     * real implementation.
     */
    private val analytics = Proxy.newProxyInstance(
        Analytics::class.java.classLoader, arrayOf(Analytics::class.java)
    ) { _, _, _ -> null } as Analytics

    @After
    fun tearDown() = scope.cancel()

    @Test
    fun lessonPaceIsWrittenForStudentsAndClearedForStudentPace() {
        val pacer = LessonPacer(scope, session)

        pacer.setLessonPace(isTeacherPaced = true)
        idleMain()
        assertEquals("creator", student.read("shared/central/pace/controlledBy"))

        pacer.setLessonPace(isTeacherPaced = false)
        idleMain()
        // Student pace removes the node rather than writing another value, so the student reads
        // null.
        assertNull(student.read("shared/central/pace/controlledBy"))
    }

    @Test
    fun documentCollaborationIsWrittenWhileEnabledForTheSharedLesson() {
        // The collaboration record copies this lesson id as its "id", so it must be set before
        // enabling.
        teacher.root.getNode("shared/central/lessonId").setValue("lesson-1")
        val whiteboard = DocumentCollaborativeWhiteboard(scope, session, analytics)

        whiteboard.setCollaborationState(CollaborationState.ENABLED)
        idleMain()
        assertEquals(
            mapOf("id" to "lesson-1", "mode" to "file", "enabled" to true),
            student.read("shared/collaboration")
        )

        whiteboard.setCollaborationState(CollaborationState.DISABLED)
        idleMain()
        assertNull(student.read("shared/collaboration"))
    }

    @Test
    fun perPageCollaborationKeepsEachPageState() {
        teacher.root.getNode("shared/central/lessonId").setValue("lesson-1")
        val whiteboard = PerPageCollaborativeWhiteboard(scope, session, analytics)
        whiteboard.initializeCollaborationState()
        idleMain()

        whiteboard.setOpenPageIdWithCollaborationState("page-1", enableCollaboration = true)
        idleMain()
        assertEquals(
            mapOf("id" to "lesson-1", "mode" to "page", "pages" to mapOf("page-1" to mapOf("state" to "enabled"))),
            student.read("shared/collaboration")
        )

        // The pause applies to the page opened earlier, page-1, and replaces only that page's
        // state entry.
        whiteboard.setCollaborationState(CollaborationState.PAUSED)
        idleMain()
        assertEquals(mapOf("state" to "paused"), student.read("shared/collaboration/pages/page-1"))

        whiteboard.setCollaborationState(CollaborationState.DISABLED)
        idleMain()
        assertNull(student.read("shared/collaboration"))
    }

    /**
     * Launches the restore on the main scope and idles the looper until it has finished. The
     * result stays null if the restorer returned null, and no per-page whiteboard is passed unless
     * the caller gives one.
     */
    private fun restore(lessonId: String, perPage: PerPageCollaborativeWhiteboard? = null): SharedLesson? {
        var restored: SharedLesson? = null
        scope.launch {
            restored = LessonSharingRestorer(lessonId, session, EmulatorBoardSettingsImpl(), perPage)
                .restoreSharedLesson(Dispatchers.Main)
        }
        idleMain()
        return restored
    }

    @Test
    fun theSharingStateIsRestoredOnlyForTheSharedLesson() {
        // Seeded by the student, so the restorer, which reads through the teacher's session, sees
        // data written by another client.
        student.root.getNode("shared").setValue(
            mapOf(
                "central" to mapOf("lessonId" to "lesson-1", "pace" to mapOf("controlledBy" to "creator")),
                "collaboration" to mapOf(
                    "id" to "lesson-1", "mode" to "page",
                    "pages" to mapOf("page-1" to mapOf("state" to "enabled"))
                )
            )
        )
        idleMain()
        val perPage = PerPageCollaborativeWhiteboard(scope, session, analytics)

        // The central lessonId matches lesson-1, and controlledBy "creator" gives TEACHER_PACED.
        // For lesson-2 the ids differ, so nothing is restored.
        assertEquals(SharedLesson.PerPage(LessonPace.TEACHER_PACED), restore("lesson-1", perPage))
        assertNull(restore("lesson-2"))
    }

    @Test
    fun documentCollaborationIsNotResumedOnAnEducationBoard() {
        student.root.getNode("shared").setValue(
            mapOf(
                "central" to mapOf("lessonId" to "lesson-1"),
                "collaboration" to mapOf("id" to "lesson-1", "mode" to "file", "enabled" to true)
            )
        )
        idleMain()

        // With these board settings and no per-page whiteboard, file-mode collaboration comes back
        // only as viewing, and with no pace node the pace is STUDENT_PACED.
        assertEquals(SharedLesson.Viewing(LessonPace.STUDENT_PACED), restore("lesson-1"))
    }
}
