/*
 * Checks, under Robolectric, three things about lesson sharing, using a teacher and a student
 * client on one in-memory realtime shard. First, a realtime lesson shared to the class audience is
 * written where the student's client reads it, and it is withdrawn on stop. Second, a student's
 * writes come back into the lesson as structure and open-page events. Third, a page connection
 * evicted by the connection limit forwards edits again once relaunched. Each test launches work on
 * the shared MainScope and then calls idleMain, so the main looper runs those coroutines and the
 * Firebase callbacks before anything is read. tearDown cancels the scope so no collector outlives
 * its test.
 */
package com.norletor.iqplayer.realtime

import android.app.Application
import com.norletor.iqplayer.cwb.sharedadapter.RecordConverter
import com.norletor.iqplayer.lesson.domain.DocumentStructureEvent
import com.norletor.iqplayer.lesson.domain.DocumentStructurePage
import com.norletor.iqplayer.lesson.domain.DocumentStructurePageGroup
import com.norletor.iqplayer.lesson.domain.DocumentStructureSnapshot
import com.norletor.iqplayer.lesson.domain.InteractiveLesson
import com.norletor.iqplayer.lesson.domain.InteractivePage
import com.norletor.iqplayer.lesson.domain.LessonResource
import com.norletor.iqplayer.lesson.domain.PageContentEvent
import com.norletor.iqplayer.lesson.domain.PageContentSource
import com.norletor.iqplayer.realtime.TestRealtimeSession.Companion.idleMain
import com.norletor.iqplayer.realtime.adapter.LppInteractiveLesson
import com.norletor.iqplayer.realtime.adapter.resources.RealtimeContentMetadata
import com.norletor.iqplayer.realtime.adapter.resources.RealtimeContentServicesProvider
import com.norletor.iqplayer.sharing.connection.PageConnectionManager
import com.norletor.iqplayer.sharing.connection.createPageConnection
import com.norletor.iqplayer.sharing.connection.pairListOf
import com.norletor.iqplayer.sharing.domain.LessonSharingCoordinator
import com.norletor.iqplayer.sharing.domain.LocalLessonSharer
import com.norletor.iqplayer.sharing.domain.NoOpLessonDeliveryMonitor
import com.norletor.iqplayer.sharing.domain.SharedInteractiveLesson
import java.lang.reflect.Proxy
import java.util.UUID
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * A lesson shared with the class: the teacher's realtime lesson and class audience write it into the
 * class's shard, where a student's client reads it, and the student's changes reach the lesson.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LessonSharingTest {
    /**
     * MainScope dispatches on the main thread, so nothing launched here runs until idleMain turns
     * Robolectric's main looper.
     */
    private val scope = MainScope()
    /**
     * JUnit makes a new instance for each test and newShardUrl adds a random UUID, so each test
     * gets its own shard and sees no other test's data.
     */
    private val shard = TestRealtimeSession.newShardUrl()
    /**
     * Both clients share the shard URL, so a value written through teacher.root is read back
     * through student.
     */
    private val teacher = TestRealtimeSession(shard)
    private val student = TestRealtimeSession(shard)

    private val groupId = UUID.randomUUID()
    private val pageId = UUID.randomUUID()
    /**
     * Holds one group with one page, both at index 0.0; the first test expects these indexes back
     * as 0L under pageGroups.
     */
    private val snapshot = DocumentStructureSnapshot(
        listOf(
            DocumentStructurePageGroup(
                groupId, "Group", 0.0, listOf(DocumentStructurePage(pageId, "Page 1", 0.0, groupId))
            )
        )
    )

    /**
     * Answers no metadata for any id and a fresh random id for any upload.
     */
    private val contentServices = object : RealtimeContentServicesProvider {
        override suspend fun getMetadata(csId: UUID): RealtimeContentMetadata? = null
        override suspend fun uploadResource(resource: LessonResource): UUID = UUID.randomUUID()
    }
    // Title edits never reach the record converter, so it answers nothing.
    private val recordConverter = Proxy.newProxyInstance(
        RecordConverter::class.java.classLoader, arrayOf(RecordConverter::class.java)
    ) { _, _, _ -> null } as RecordConverter

    /**
     * The lesson lives under the node named by sessionId on the teacher's client. Each test passes
     * its own id (session-1, session-2), and the student reads the same names as paths.
     */
    private fun realtimeLesson(sessionId: String) = LppInteractiveLesson(
        teacher.root.getNode(sessionId),
        LppCreator("com.norletor.notebookplayer", "3.16.54"),
        "Fractions",
        contentServices,
        scope
    ) { recordConverter }

    /** What the local lesson's connection sends: its structure and the first page's title. */
    private fun connectLocalLesson(shared: Deferred<SharedInteractiveLesson>) {
        // Waits for the sharer to hand over the shared lesson before editing it.
        scope.launch {
            val lesson = shared.await()
            // The structure edit runs in a child coroutine, so the page-content edit below starts
            // without waiting for it to return.
            launch { lesson.editDocumentStructure(flowOf(DocumentStructureEvent.getSnapshotEvent(snapshot))) }
            // The page id is the one the snapshot declares. Its title event is what the first test
            // reads back at pages/<pageId>/meta/title.
            lesson.getInteractivePage(pageId).editPageContent(object : PageContentSource {
                override val pageContentEvents: Flow<PageContentEvent> =
                    flowOf(PageContentEvent.getTitleEvent("Page 1"))
                override suspend fun openResource(resourceId: UUID): LessonResource? = null
            })
        }
    }

    /**
     * Cancelling stops every collector and connection the test launched on the scope.
     */
    @After
    fun tearDown() = scope.cancel()

    @Test
    fun sharingWritesTheLessonForStudentsAndStoppingWithdrawsIt() {
        // Built before the coordinator, so the local sharer can hand it out at once as an already
        // completed Deferred.
        val lesson = realtimeLesson("session-1")
        // The audience is given the teacher's client as its messaging session.
        val audience = LppClassAudience(scope, "session-1") { teacher }
        // Only the class audience is registered. connectLocalLesson is how the shared lesson
        // receives the local lesson's structure and first page title.
        val coordinator = LessonSharingCoordinator(
            scope,
            setOf(audience),
            LocalLessonSharer({ CompletableDeferred(lesson) }, ::connectLocalLesson),
            isLocalLesson = true,
            NoOpLessonDeliveryMonitor
        )

        // Nothing reaches the shard until idleMain runs the launched coroutines and the database
        // writes.
        coordinator.startSharing(LppClassAudience.Key)
        idleMain()

        // Read through the student's client, so this passes only if the teacher's write crossed to
        // the other Firebase app.
        assertEquals("session-1", student.read("shared/central/lessonId"))
        // The title is the one given to LppInteractiveLesson.
        assertEquals(mapOf("title" to "Fractions"), student.read("session-1/meta"))
        // Group ids map to the group's title, index and pages; page ids map to their type and
        // index. The 0.0 indexes from the snapshot come back as 0L.
        assertEquals(
            mapOf(groupId.toString() to mapOf(
                // The database keeps whole numbers as longs.
                "title" to "Group", "index" to 0L,
                "pages" to mapOf(pageId.toString() to mapOf("type" to "notebook_page", "index" to 0L))
            )),
            student.read("session-1/pageGroups")
        )
        assertEquals("Page 1", student.read("session-1/pages/$pageId/meta/title"))

        // After stopping, the test expects an empty string at the lessonId path, not null.
        coordinator.stopSharing(LppClassAudience.Key)
        idleMain()
        assertEquals("", student.read("shared/central/lessonId"))
    }

    @Test
    fun aStudentsChangesReachTheSharedLessonButItsOwnWritesDoNotEchoBack() {
        val lesson = realtimeLesson("session-2")
        // The two lists record, in arrival order, each open page id and each structure event's
        // page ids.
        val openPages = mutableListOf<UUID>()
        val structures = mutableListOf<List<UUID>>()
        lesson.openPageIds.onEach { openPages += it }.launchIn(scope)
        lesson.documentStructureEvents.onEach { event -> structures += event.snapshot.pages.map { it.pageId } }
            .launchIn(scope)
        // The teacher's own structure write; the check below expects it to produce no structure
        // event.
        scope.launch { lesson.editDocumentStructure(flowOf(DocumentStructureEvent.getSnapshotEvent(snapshot))) }
        idleMain()
        assertTrue(structures.isEmpty())

        // The student adds a second page to the existing group with index 1.0, after the
        // snapshot's page at 0.0.
        val added = UUID.randomUUID()
        student.root.getNode("session-2/pageGroups/$groupId/pages/$added")
            .setValue(mapOf("type" to "notebook_page", "index" to 1.0))
        // Setting session-2/page to the new page's id is what the lesson is expected to report as
        // its open page.
        student.root.getNode("session-2/page").setValue(added.toString())
        idleMain()

        // Exactly one structure event is expected: the student's addition, with the original page
        // first and the added page second.
        assertEquals(listOf(listOf(pageId, added)), structures)
        assertEquals(listOf(added), openPages)
    }

    /** A page's connection that the connection limit evicts forwards the page's edits again once relaunched. */
    @Test
    fun aPageConnectionEvictedByTheLimitForwardsEditsAgainWhenRelaunched() {
        // Two page ids: a is shared from the start, and b arrives later to push a out.
        val (a, b) = listOf(UUID.randomUUID(), UUID.randomUUID())
        // Being a StateFlow, setting its value later emits the new title to whoever collects it
        // then.
        val titleOfA = MutableStateFlow(PageContentEvent.getTitleEvent("A1"))
        // Collects every title that the second lesson's page a receives through the connection.
        val titlesSharedOnA = mutableListOf<String>()
        @Suppress("UNCHECKED_CAST")
        fun <T> none(type: Class<T>) = Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, _, _ -> null } as T
        // A page whose content events are the given flow. It appends each title from a content
        // source it is asked to edit from.
        fun page(events: Flow<PageContentEvent>, titles: MutableList<String> = mutableListOf()) =
            object : InteractivePage by none(InteractivePage::class.java) {
                override val pageContentEvents = events
                override suspend fun editPageContent(contentSource: PageContentSource) =
                    contentSource.pageContentEvents.collect { titles += it.title }
            }
        // Looking up an id missing from the map throws NoSuchElementException.
        fun lesson(pages: Map<UUID, InteractivePage>) = object : InteractiveLesson by none(InteractiveLesson::class.java) {
            override fun getInteractivePage(pageId: UUID) = pages.getValue(pageId)
        }
        // The first lesson's page a emits titleOfA, and the second lesson's page a records what
        // reaches it. The assertion expects edits to flow from the first to the second.
        val lessons = pairListOf<InteractiveLesson>(
            lesson(mapOf(a to page(titleOfA), b to page(emptyFlow()))),
            lesson(mapOf(a to page(emptyFlow(), titlesSharedOnA), b to page(emptyFlow())))
        )
        // Only a is listed at first, so the first idle launches a connection for a alone.
        val allPages = MutableStateFlow(setOf(a))
        // The second argument, 1, leaves room for one page connection, which the eviction comment
        // below relies on.
        with(PageConnectionManager(lessons, 1, flowOf(null), allPages) { createPageConnection(lessons, it) }) {
            scope.launchConnection()
        }
        idleMain()

        // b, listed first, evicts a's connection; a's turn then evicts b's and relaunches a's
        allPages.value = setOf(b, a)
        idleMain()
        // Set only after the swap, so A2 can only arrive through a's relaunched connection.
        titleOfA.value = PageContentEvent.getTitleEvent("A2")
        idleMain()

        // Checks the last title, since A1 may already have been recorded before the eviction.
        assertEquals("A2", titlesSharedOnA.last())
    }
}
