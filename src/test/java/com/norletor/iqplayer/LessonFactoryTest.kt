/*
 * Checks local file lessons made by LessonFactory under Robolectric: each lesson is opened through
 * open() on a scope from scope(), driven by a Default-dispatcher coroutine in inLesson while the
 * test thread pumps the main looper, then checked on disk or through a second, non-saving lesson
 * opened over the same file. Every scope is gathered and cancelled after each test. The access
 * stub grants every lock and records released paths, so a test can wait for a release. The cases
 * are PDF import with page sizes, saving an edit, saving a copy, and a non-zip notebook.
 */
package com.norletor.iqplayer

import android.app.Application
import android.os.Looper
import com.norletor.bindings.cwbdocument.CwbAnnotationRecordFactory
import com.norletor.bindings.cwbdocument.PathParameters
import com.norletor.bindings.cwbdocument.Pen
import com.norletor.bindings.cwbdocument.RecordVersion
import com.norletor.bindings.cwbdocument.UuidProviderImpl
import com.norletor.commonplayer.util.android.ApplicationContext
import com.norletor.iqplayer.access.LessonAccessManager
import com.norletor.iqplayer.document.domain.CorruptDocumentException
import com.norletor.iqplayer.files.glue.FileHelperImpl
import com.norletor.iqplayer.lesson.domain.AnnotationEventInfo
import com.norletor.iqplayer.lesson.domain.AnnotationEventType
import com.norletor.iqplayer.lesson.domain.InteractiveLesson
import com.norletor.iqplayer.lesson.domain.LessonResource
import com.norletor.iqplayer.lesson.domain.PageAnnotation
import com.norletor.iqplayer.lesson.domain.PageContentEvent
import com.norletor.iqplayer.lesson.domain.ResourceReader
import com.norletor.iqplayer.lesson.domain.SimplePageContentSource
import com.norletor.iqplayer.lesson.domain.fetchSnapshot
import com.norletor.iqplayer.lesson.domain.unsourced
import java.io.File
import java.util.Collections
import java.util.zip.ZipFile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Local file lessons as LessonFactory makes them, read from and saved into their files. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LessonFactoryTest {
    /**
     * TemporaryFolder gives each test a fresh root that JUnit deletes afterwards; notebooks, PDFs,
     * copies and every lesson's working folder live under it.
     */
    @get:Rule
    val folder = TemporaryFolder()

    private val context = ApplicationContext(RuntimeEnvironment.getApplication())
    private val factory = LessonFactory(context, FileHelperImpl(context))
    /**
     * scope() adds each scope it makes here so that endScopes can cancel it; otherwise a lesson
     * would keep running after its test.
     */
    private val scopes = ArrayList<CoroutineScope>()

    /** Grants every lock and keeps the paths given back. */
    private val access = object : LessonAccessManager {
        // Synchronized because release may run on a thread other than the test thread that reads
        // the list in settle.
        val released: MutableList<String> = Collections.synchronizedList(ArrayList())
        // Always true, so no open in these tests waits for a lock or is refused one.
        override suspend fun lockFile(path: String) = true
        override suspend fun release(path: String) {
            released += path
        }
    }

    /**
     * SupervisorJob keeps one failing child from cancelling the lesson's other coroutines, and
     * Dispatchers.Default keeps them off the test thread, which must stay free to idle the main
     * looper.
     */
    private fun scope() = CoroutineScope(SupervisorJob() + Dispatchers.Default).also { scopes += it }

    @After
    fun endScopes() = scopes.forEach { it.cancel() }

    /**
     * Each call gets a new empty folder from newFolder() as its working directory, plus
     * NoResources, a fresh UuidProviderImpl and the shared access stub; saving is true where the
     * test writes the file and false for read-backs, and only the PDF import passes a destination.
     */
    private fun open(path: String, saving: Boolean, scope: CoroutineScope = scope(), destination: String? = null) =
        factory.createLocalFileLesson(scope, folder.newFolder().path, saving, false, NoResources, UuidProviderImpl(), access, path, destination)

    /**
     * Copies the whiteboard template from the source tree by a relative path, so the test must run
     * from the module folder; copyTo throws if the target exists, so each test calls it at most
     * once.
     */
    private fun blankNotebook() = File(folder.root, "lesson.notebook").apply {
        File("src/main/assets/templates/notebooks/whiteboard.notebook").copyTo(this)
    }

    /** Runs [block] off the main thread while the main looper runs what the lesson posts to it. */
    private fun <T> inLesson(block: suspend () -> T): T {
        // block runs on Default rather than in runBlocking on the test thread, because the lesson
        // posts to the main looper and only the test thread idles it; withTimeout makes a hung
        // lesson fail after 20 seconds.
        val result = CoroutineScope(Dispatchers.Default).async { withTimeout(20_000) { block() } }
        // Pumps the main looper until the async completes; await then returns the value or
        // rethrows block's failure, timeout included.
        settle { result.isCompleted }
        return runBlocking { result.await() }
    }

    /** The main looper runs the lock's release; it is let run until the condition holds. */
    private fun settle(done: () -> Boolean) {
        // Polls every 20 ms and idles the main looper each round; after 20 seconds it returns
        // anyway, and the caller's assertion reports the failure.
        val end = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * Finds the first page's id in the lesson snapshot and returns that page's content snapshot.
     */
    private suspend fun InteractiveLesson.firstPageSnapshot() = getInteractivePage(fetchSnapshot().pages.first().pageId).fetchSnapshot()

    @Test
    fun aPdfOpensAsANotebookBesideItOfItsPagesAndSizes() {
        // Two pages in PDF points (1/72 inch): 842 by 595 and 595 by 595, so their widths differ.
        val pdf = File(folder.root, "worksheet.pdf")
        PDDocument().use { doc ->
            doc.addPage(PDPage(PDRectangle(842f, 595f)))
            doc.addPage(PDPage(PDRectangle(595f, 595f)))
            doc.save(pdf)
        }
        // The import writes its notebook to this destination; the test checks only that the file
        // exists.
        val notebook = File(folder.root, "worksheet_pdf.notebook")
        val lesson = open(pdf.path, saving = true, destination = notebook.path).unsourced()

        val sizes = inLesson {
            lesson.fetchSnapshot().pages.map { lesson.getInteractivePage(it.pageId).fetchSnapshot().canvas.origSize }
        }
        val dpi = context.resources.displayMetrics.densityDpi
        // Expected canvas sizes convert points to pixels at the display density; at 160 dpi, 842 *
        // 160 / 72 gives 1871 and 595 * 160 / 72 gives 1322 in integer arithmetic.
        assertEquals(listOf(842 * dpi / 72 to 595 * dpi / 72, 595 * dpi / 72 to 595 * dpi / 72), sizes.map { it.x.toInt() to it.y.toInt() })
        assertTrue(notebook.exists())
    }

    @Test
    fun anEditIsSavedIntoTheFileAndTheLockReleased() {
        val file = blankNotebook()
        val scope = scope()
        val lesson = open(file.path, saving = true, scope = scope)
        // A V2 path record from (10,10) to (210,110); its extent of 200 by 100 is the size checked
        // after the reload.
        val stroke = CwbAnnotationRecordFactory().createPathAnnotationRecord(
            RecordVersion.V2, PathParameters("M10,10 L210,110", Pen(0xFFFF0000.toInt(), 4f))
        )
        inLesson {
            val page = lesson.unsourced().fetchSnapshot().pages.single()
            val interactivePage = lesson.unsourced().getInteractivePage(page.pageId)
            interactivePage.fetchSnapshot()
            val added = AnnotationEventInfo(AnnotationEventType.ADD, stroke.id, null, PageAnnotation(stroke))
            // The add event reaches the page as the only item of a one-item flow.
            interactivePage.editPageContent(SimplePageContentSource(flowOf(PageContentEvent.getAnnotationEvent(added))))
            lesson.saveFile(5_000)
        }
        // Cancelling the lesson's scope ends the lesson; its lock release runs on the main looper,
        // so settle pumps until the path appears, and the equality check shows that it was
        // released exactly once.
        scope.cancel()
        settle { file.path in access.released }
        assertEquals(listOf(file.path), access.released)

        // The reopened lesson must hold a single foreground object whose size is the stroke's
        // extent, 210 - 10 by 110 - 10.
        val saved = inLesson { open(file.path, saving = false).unsourced().firstPageSnapshot() }
        val size = saved.foreground.single().record.size
        assertEquals(200.0 to 100.0, size.width to size.height)
    }

    @Test
    fun aCopyIsSavedWithTheLessonsEdits() {
        val lesson = open(blankNotebook().path, saving = true)
        val copy = File(folder.root, "copy.notebook")
        inLesson {
            val page = lesson.unsourced().getInteractivePage(lesson.unsourced().fetchSnapshot().pages.single().pageId)
            page.fetchSnapshot()
            page.editPageContent(SimplePageContentSource(PageContentEvent.getTitleEvent("Fractions")))
            // The loop polls every 20 ms until ZipFile can open the copy, and inLesson's 20-second
            // timeout bounds the wait.
            lesson.saveFileCopy(copy.path)
            // the copy is written on the lesson's save thread, as the share panel's folder choice follows
            while (runCatching { ZipFile(copy).close() }.isFailure) delay(20)
        }
        // The title set before saveFileCopy must be read back from the copy through a fresh
        // non-saving lesson.
        assertEquals("Fractions", inLesson { open(copy.path, saving = false).unsourced().firstPageSnapshot().title })
    }

    @Test
    fun aNotebookWithoutPagesReportsACorruptDocument() {
        val broken = File(folder.root, "broken.notebook").apply { writeText("no zip") }
        // fetchError yields the lesson's error or null; with the safe call, a null result fails
        // the assertion instead of throwing.
        val error = inLesson { open(broken.path, saving = false).fetchError() }
        assertTrue(error?.value is CorruptDocumentException)
    }

    /**
     * Any resource read throws through error(), so these lessons must open no resource.
     */
    private object NoResources : ResourceReader {
        override fun openResource(resource: LessonResource) = error("no resources here")
    }
}
