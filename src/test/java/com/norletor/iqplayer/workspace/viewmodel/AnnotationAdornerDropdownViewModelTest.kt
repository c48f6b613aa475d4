/*
 * Drives the annotation dropdown view model end to end. A MoreOptions click goes into the shared
 * flow, and the view model and its interactor then act on the rectangle selected in a real
 * whiteboard workspace. The results show up either as records on the page or as content events
 * recorded by the lesson. The view model and interactor share one Unconfined scope, so each call's
 * effects are in place when it returns and the assertions can follow it directly. Each test must
 * first call openMenuOnOneRectangle, which builds the page, selects the rectangle and opens the
 * menu. JUnit gives every test a fresh instance, so whiteboard, lesson and tracked events start
 * empty.
 */
package com.norletor.iqplayer.workspace.viewmodel

import android.app.Application
import com.norletor.bindings.cwbdocument.CwbAnnotationRecordFactory
import com.norletor.bindings.cwbdocument.Pen
import com.norletor.bindings.cwbdocument.RecordVersion
import com.norletor.bindings.cwbdocument.RectangleParameters
import com.norletor.bindings.cwbdocument.createPageRecordHandle
import com.norletor.bindings.smartgraphictypes.SizeD
import com.norletor.bindings.whiteboard.WhiteboardFactory
import com.norletor.iqplayer.analytics.adapter.AnalyticsImpl
import com.norletor.iqplayer.analytics.adapter.NamedEventTracker
import com.norletor.iqplayer.lesson.domain.AnnotationEventType
import com.norletor.iqplayer.lesson.domain.DocumentStructureEvent
import com.norletor.iqplayer.lesson.domain.InteractiveLesson
import com.norletor.iqplayer.lesson.domain.InteractivePage
import com.norletor.iqplayer.lesson.domain.InteractiveWidget
import com.norletor.iqplayer.lesson.domain.InteractiveWidgetEvent
import com.norletor.iqplayer.lesson.domain.LessonResource
import com.norletor.iqplayer.lesson.domain.PageContentEvent
import com.norletor.iqplayer.lesson.domain.PageContentSource
import com.norletor.iqplayer.lesson.domain.WidgetType
import com.norletor.iqplayer.util.math.SimpleRect
import com.norletor.iqplayer.workspace.interactor.AnnotationAdornerDropDownInteractor
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flowOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The object menu over a selection on the engine stand-in, and undo of its result. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AnnotationAdornerDropdownViewModelTest {
    /**
     * Unconfined runs launched coroutines on the calling thread up to their first suspension, and
     * nothing cancels this scope, so its collectors live as long as the test instance.
     */
    private val scope = CoroutineScope(Dispatchers.Unconfined)
    private val whiteboard = WhiteboardFactory.createWhiteboard()!!
    private val workspace = whiteboard.workspace!!
    private val gateway = whiteboard.document!!.getDocumentGateway(2)!!
    private val pageId = UUID.randomUUID()
    private val lesson = RecordingLesson(pageId)
    private val trackedEvents = mutableListOf<String>()
    /**
     * Four buffer slots let tryEmit succeed without suspending while a collector is busy; an
     * emission with no collector at all is dropped, so the view model must already be collecting
     * when openMenuOnOneRectangle emits.
     */
    private val clicks = MutableSharedFlow<AdornerAction.MoreOptions>(extraBufferCapacity = 4)
    /**
     * The two lambdas return null and do nothing, and the analytics tracker keeps only event
     * names, so trackedEvents lists what the interactor reported, in order.
     */
    private val interactor = AnnotationAdornerDropDownInteractor(
        scope, lesson, { _, _ -> null }, { _, _ -> }, flowOf(null),
        AnalyticsImpl(object : NamedEventTracker {
            override fun track(eventName: String, properties: Map<String, Any?>) { trackedEvents += eventName }
        }, UUID.randomUUID()),
        { workspace }
    )
    private val dropdown = AnnotationAdornerDropdownViewModel(scope, clicks, interactor) {}

    /**
     * Ids of the annotations active in the workspace, read fresh on each call so they reflect
     * clones and undo.
     */
    private fun pageRecordIds(): List<UUID> =
        workspace.activeAnnotations.get().properties.map { it.id() }

    /** A page with one rectangle, open in the workspace, the rectangle selected and the menu opened on it. */
    private fun openMenuOnOneRectangle(): UUID {
        // The page record must exist under pageId before the rectangle is inserted into it and
        // before switchPage can open it.
        gateway.insertPageRecord(createPageRecordHandle(RecordVersion.V2).apply { id = pageId; size = SizeD(800.0, 600.0) }, false)
        val rectangle = CwbAnnotationRecordFactory().createRectangleAnnotationRecord(
            RecordVersion.V2, RectangleParameters(SizeD(100.0, 50.0), Pen(0xFF000000.toInt(), 2f))
        )
        gateway.insertAnnotationRecord(rectangle, pageId, false)
        workspace.switchPage(pageId)
        // The selection is set before the click so that allowDelete can be read from the
        // workspace's selected annotations.
        workspace.setSelectedAnnotations(listOf(rectangle.id))
        val selected = workspace.selectedAnnotations.get()
        // The flags describe one unlocked, ungrouped rectangle: lock, delete and clone are
        // offered, while unlock, group and the ordering actions are not.
        clicks.tryEmit(AdornerAction.MoreOptions(
            annotationIds = listOf(rectangle.id), annotations = listOf(rectangle), adornerCenterX = 0, adornerCenterY = 0,
            allowDelete = selected.isOperationAvailable(0), allowUnlock = false, allowLock = true, allowGroup = false,
            allowUngroup = false, allowClone = true, allowInfiniteClonerOn = true, allowInfiniteClonerOff = false,
            allowBringToFront = false, allowSendToBack = false,
        ))
        return rectangle.id
    }

    @Test
    fun cloneAddsARecordToThePageAndUndoTakesItAway() {
        val rectangleId = openMenuOnOneRectangle()

        // The clone is expected to be one undoable command: the page goes from one record to two,
        // and a single undo brings it back to just the original id.
        dropdown.cloneAnnotations()
        val afterClone = pageRecordIds()
        assertEquals(2, afterClone.size)
        assertTrue(rectangleId in afterClone)

        assertTrue(whiteboard.document!!.commandManager.undo().get())
        assertEquals(listOf(rectangleId), pageRecordIds())
    }

    @Test
    fun deleteAndLockAreSentToTheOpenPageAsContentEvents() {
        val rectangleId = openMenuOnOneRectangle()
        var visible = false
        // Launched on the Unconfined scope, this collector runs at once, so visible already holds
        // the menu's current state at the next line.
        scope.launch { dropdown.isDropDownVisibles.collect { visible = it } }
        assertTrue(visible)

        dropdown.lockAnnotations()
        dropdown.removeAnnotations()

        // Destructuring needs at least two edits and takes them in call order: the lock first,
        // then the removal.
        val (lock, remove) = lesson.edits
        assertEquals(AnnotationEventType.UPDATE, lock.annotationEventInfo.type)
        assertTrue(lock.annotationEventInfo.annotation!!.record.lockState.isDeleteLocked)
        assertEquals(AnnotationEventType.REMOVE, remove.annotationEventInfo.type)
        assertEquals(rectangleId, remove.annotationEventInfo.annotationId)
        // Only the deletion is tracked; locking adds no analytics event here.
        assertEquals(listOf("AnnotationsDeleted"), trackedEvents)
        // Removing the annotations also closes the menu.
        assertFalse(visible)
    }

    /** A lesson with one open page that records what is edited on it. */
    private class RecordingLesson(private val pageId: UUID) : InteractiveLesson {
        /**
         * Filled by editPageContent in the order the events arrive.
         */
        val edits = mutableListOf<PageContentEvent>()
        private val page = object : InteractivePage {
            override suspend fun editPageContent(contentSource: PageContentSource) {
                // Suspends until the source's flow completes, recording every event it emits.
                contentSource.pageContentEvents.collect { edits += it }
            }
            override val pageContentEvents: Flow<PageContentEvent> = emptyFlow()
            override val activeWidgetEvents: Flow<InteractiveWidgetEvent> = emptyFlow()
            override val viewports: Flow<SimpleRect> = emptyFlow()
            // Not needed by these tests; any call fails them with an exception.
            override fun getInteractiveWidget(widgetControlId: String, widgetType: WidgetType): InteractiveWidget =
                throw UnsupportedOperationException()
            override fun openInteractiveWidget(widgetId: UUID, type: WidgetType): String = throw UnsupportedOperationException()
            override fun setViewport(viewport: SimpleRect) {}
        }
        /**
         * Returns the same page whatever id is asked for, so every edit lands in edits.
         */
        override fun getInteractivePage(pageId: UUID): InteractivePage = page
        override suspend fun editDocumentStructure(events: Flow<DocumentStructureEvent>) {}
        override val documentStructureEvents: Flow<DocumentStructureEvent> = emptyFlow()
        /**
         * Emits pageId once as the page that is open.
         */
        override val openPageIds: Flow<UUID?> = flowOf(pageId)
        override fun setOpenPageId(pageId: UUID?) {}
        override suspend fun resolveResourceId(resourceId: UUID): LessonResource = throw UnsupportedOperationException()
        override suspend fun fetchError(): Throwable? = null
        override val openLabLessonId: Flow<UUID?> = flowOf(null)
    }
}
