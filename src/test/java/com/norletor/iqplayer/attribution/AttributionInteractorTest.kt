/*
 * Checks AttributionInteractor through two TestRealtimeSession clients on one new shard: the
 * teacher's session backs the interactor, and the student's session reads what the interactor
 * writes. Work posted to the main looper runs only in idleMain or idleFor, so each step idles it
 * before checking. The tests cover creator records, the copy of a record, the menu's expanded
 * view, the save that follows two quiet seconds, and edits made just before a page switch.
 */
package com.norletor.iqplayer.attribution

import android.app.Application
import android.os.Looper
import com.norletor.iqplayer.attribution.viewmodel.AttributionMenuViewModel
import com.norletor.iqplayer.attribution.viewmodel.AttributionView
import com.norletor.iqplayer.realtime.TestRealtimeSession
import com.norletor.iqplayer.realtime.TestRealtimeSession.Companion.idleMain
import java.time.Duration
import java.util.UUID
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Who made and who last edited an object on a shared page, kept in the attribution space and shown
 * in the annotation's menu.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AttributionInteractorTest {
    /**
     * MainScope runs the interactor's and the menu's coroutines on the main looper, and it is
     * cancelled after each test.
     */
    private val scope = MainScope()
    /**
     * Both sessions join the same new shard, so what one writes the other can read.
     */
    private val shard = TestRealtimeSession.newShardUrl()
    private val teacher = TestRealtimeSession(shard)
    private val student = TestRealtimeSession(shard)
    private val lessonId = UUID.randomUUID()
    private val pageId = UUID.randomUUID()

    @After
    fun tearDown() = scope.cancel()

    @Test
    fun anObjectAddedByTheTeacherIsAttributedToThemAndSaved() {
        // The deferred is already completed with the teacher's session, and the lambda gives the
        // user id "teacher-1".
        val interactor = AttributionInteractor(scope, CompletableDeferred(teacher), lessonId) { "teacher-1" }
        val menu = AttributionMenuViewModel(scope, interactor)
        interactor.setAttributionPageId(pageId)
        idleMain()

        val annotationId = UUID.randomUUID()
        interactor.addAnnotationAttribution(annotationId, originatorId = null)
        idleMain()
        val page = "attribution/$lessonId/pages/$pageId"
        // The annotation's record, under the lesson and page path, holds only its creator's id,
        // and the participant entry for that id is named "Teacher".
        assertEquals(mapOf("creator" to mapOf("id" to "teacher-1")), student.read("$page/annotations/$annotationId"))
        assertEquals("Teacher", (student.read("$page/participants/teacher-1") as Map<*, *>)["name"])

        // A copy made from it keeps its creator.
        val copyId = UUID.randomUUID()
        // The copy names the first annotation as its originator, so it gets that annotation's
        // creator.
        interactor.addAnnotationAttribution(copyId, originatorId = annotationId)
        idleMain()
        assertEquals(mapOf("creator" to mapOf("id" to "teacher-1")), student.read("$page/annotations/$copyId"))

        menu.updateAttributionUi(annotationId)
        var view: AttributionView? = null
        scope.launch { view = menu.activeView.first() }
        idleMain()
        // Opening the menu for an attributed annotation makes the first activeView emission
        // EXPANDED.
        assertEquals(AttributionView.EXPANDED, view)

        // Saves wait for two quiet seconds, then save the page's state once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // Three seconds of virtual time pass the two-second quiet period, and teacher.saved must
        // hold exactly one save for this page.
        assertEquals(
            listOf("state attribution $lessonId attribution-$pageId $lessonId/pages/$pageId"),
            teacher.saved
        )
    }

    @Test
    fun editsMadeJustBeforeAPageSwitchAreSavedForTheirOwnPage() {
        val interactor = AttributionInteractor(scope, CompletableDeferred(teacher), lessonId) { "teacher-1" }
        interactor.setAttributionPageId(pageId)
        idleMain()
        interactor.addAnnotationAttribution(UUID.randomUUID(), originatorId = null)
        idleMain()

        // The next page opens within the two quiet seconds that the save waits for.
        val nextPageId = UUID.randomUUID()
        // The page changes before the first page's save is due.
        interactor.setAttributionPageId(nextPageId)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))

        // contains checks only that the first page's save is among those made, whatever else is
        // saved.
        assertTrue(teacher.saved.contains("state attribution $lessonId attribution-$pageId $lessonId/pages/$pageId"))
    }
}
