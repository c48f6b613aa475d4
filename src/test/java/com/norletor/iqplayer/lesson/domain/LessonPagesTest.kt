/*
 * Edits a local file lesson and checks what reaches the file: the whiteboard template notebook is
 * copied into a temporary folder, opened with saving on, and changed through LessonNavigator or
 * directly through a page's editPageContent inside inLesson. Each test then calls save(), and
 * savedPages() closes the lesson and reopens the same file read-only to compare titles, sizes,
 * styles and content. The edited lesson runs on its own lessonScope so closed() can cancel just
 * that lesson and wait until the access manager records the release of its path before the file is
 * read. The navigator, template lessons and the reopened lesson all use the shared scope.
 */
package com.norletor.iqplayer.lesson.domain

import android.app.Application
import com.norletor.bindings.cwbdocument.SolidBrush
import com.norletor.bindings.cwbdocument.UuidProviderImpl
import com.norletor.commonplayer.util.android.ApplicationContext
import com.norletor.iqplayer.LessonFactory
import com.norletor.iqplayer.access.LessonAccessManager
import com.norletor.iqplayer.analytics.adapter.AnalyticsImpl
import com.norletor.iqplayer.analytics.glue.NullTracker
import com.norletor.iqplayer.files.glue.FileHelperImpl
import com.norletor.iqplayer.preview.domain.PreparedPageContentProvider
import com.norletor.iqplayer.util.math.SimpleRect
import com.norletor.iqplayer.youtube.domain.VideoPlayback
import java.io.File
import android.os.Looper
import java.util.Collections
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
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

/**
 * On the lesson's side: pages added, deleted, resized and restyled through the
 * lesson navigator and the lesson's page editor of a local file lesson, read back from the saved file.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LessonPagesTest {
    /**
     * Gives each test a fresh root folder, removed after the test.
     */
    @get:Rule
    val folder = TemporaryFolder()

    private val app = RuntimeEnvironment.getApplication()
    private val context = ApplicationContext(app)
    /**
     * Builds every lesson in these tests: the edited one, template copies, the PDF import and the
     * read-back.
     */
    private val factory = LessonFactory(context, FileHelperImpl(context))
    /**
     * Shared by the navigator, template lessons and read-back lessons; cancelled in endScope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * Lazy because folder.root exists only once the rule has run; the template is copied from a
     * path relative to the working directory, and copyTo fails if the target already exists.
     */
    private val file by lazy {
        File(folder.root, "lesson.notebook").apply { File("src/main/assets/templates/notebooks/whiteboard.notebook").copyTo(this) }
    }
    /**
     * Kept apart from scope so closed() can end only the edited lesson.
     */
    private val lessonScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * The only lesson opened with saving on; lazy, so it opens on first use inside a test.
     */
    private val lesson by lazy { open(file.path, saving = true, lessonScope) }

    /**
     * Synchronized because release may run on Default threads while closed() checks it from the
     * test thread.
     */
    private val released: MutableList<String> = Collections.synchronizedList(ArrayList())
    /**
     * Grants every lock and records each released path, which closed() polls.
     */
    private val access = object : LessonAccessManager {
        override suspend fun lockFile(path: String) = true
        override suspend fun release(path: String) {
            released += path
        }
    }

    /** As the activity's template lesson provider: the asset copied out and opened without saving. */
    private val templates = PreparedPageContentProvider { location ->
        val copy = File(folder.newFolder(), "lesson.notebook")
        // The navigator passes asset URLs; stripping the prefix gives an asset path such as
        // "templates/notebooks/SWOT Matrix.notebook", copied into a new folder each time so copies
        // never collide.
        app.assets.open(location.removePrefix("file:///android_asset/")).use { input -> copy.outputStream().use { input.copyTo(it) } }
        factory.createStandAloneFileLesson(scope, copy.parent!!, false, false, NoResources, UuidProviderImpl(), access, copy.path)
    }
    /**
     * Lazy, so opening the lesson and building the navigator happen inside the first test step
     * that needs them.
     */
    private val navigator by lazy { LessonNavigator(scope, lesson, templates, AnalyticsImpl(NullTracker, UUID.randomUUID()), VideoPlayback()) }

    @After
    fun endScope() {
        // Both scopes are cancelled; lessonScope may already be cancelled by closed(), and
        // cancelling it again does nothing.
        scope.cancel()
        lessonScope.cancel()
    }

    /**
     * Each lesson gets a new working folder; destination is passed through to the factory as
     * given.
     */
    private fun open(path: String, saving: Boolean, scope: CoroutineScope = this.scope, destination: String? = null) =
        factory.createLocalFileLesson(scope, folder.newFolder().path, saving, false, NoResources, UuidProviderImpl(), access, path, destination)

    /**
     * Runs on Default with a 30 second limit, so a flow that never emits fails the test with a
     * timeout instead of hanging it.
     */
    private fun <T> inLesson(block: suspend () -> T): T = runBlocking { withContext(Dispatchers.Default) { withTimeout(30_000) { block() } } }

    /**
     * Calls unsourced() on each use rather than keeping one result.
     */
    private val unsourced get() = lesson.unsourced()

    /** The navigator has read the lesson and opened its first page. */
    private suspend fun openFirstPage() {
        // Waits until the sorted list holds at least one page, so openFirstPage has something to
        // open, then reads openPageId once.
        navigator.sortedGroupsAndPages.first { items -> items.any { it.page != null } }
        navigator.openFirstPage()
        navigator.openPageId.first()
    }

    /** Waits until every page of the lesson has content, then saves it into the file. */
    private suspend fun save() {
        unsourced.fetchSnapshot().pages.forEach { unsourced.getInteractivePage(it.pageId).fetchSnapshot() }
        lesson.saveFile(5_000)
    }

    /** The lesson closed as the activity closes it (its pending saves end, then its file is given back), and read back. */
    private fun savedPages(): List<Pair<String, PageSnapshot>> = closed().let { inLesson {
        // Opened on the shared scope with saving off, so reading back cannot write to the file.
        val saved = open(file.path, saving = false).unsourced()
        // Pairs each page's title from the lesson's page list with that page's own snapshot.
        saved.fetchSnapshot().pages.map { it.title to saved.getInteractivePage(it.pageId).fetchSnapshot() }
    } }

    private fun closed() {
        // Cancelling ends the lesson's coroutines; the loop idles the main looper every 20 ms
        // until the path is released or 20 seconds pass, and on timeout it returns quietly so the
        // read-back assertions are what fail.
        lessonScope.cancel()
        val end = System.currentTimeMillis() + 20_000
        while (file.path !in released && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * An asset URL, stripped to an asset path by templates.
     */
    private val templatePath = "file:///android_asset/templates/notebooks/SWOT Matrix.notebook"

    @Test
    fun aPageAddedFromATemplateIsSavedAfterTheOpenPage() {
        inLesson {
            openFirstPage()
            val added = navigator.addTemplateToNewPage(templatePath, "SWOT")
            // the added page opens
            navigator.openPageId.first { it == added.pageId }
            save()
        }
        val pages = savedPages()
        // The whiteboard template has a single page, so the added page is the second one, at index
        // 1.
        assertEquals(2, pages.size)
        assertEquals("SWOT", pages[1].second.title)
        assertTrue(pages[1].second.foreground.isNotEmpty())
    }

    @Test
    fun deletingTheOpenPageOpensThePreviousOneAndLeavesItOutOfTheFile() {
        inLesson {
            openFirstPage()
            val first = navigator.openPageIdValue!!
            val added = navigator.addTemplateToNewPage(templatePath, "SWOT")
            navigator.openPageId.first { it == added.pageId }
            navigator.deletePage(templatePath)
            // the previous page opens
            navigator.openPageId.first { it == first }
            // Waits for the lesson itself to hold one page, so save() runs after the deletion has
            // reached it.
            unsourced.snapshots.first { it.pages.size == 1 }
            save()
        }
        // Only the template's first page is left, and its title is empty.
        assertEquals(listOf(""), savedPages().map { it.second.title })
    }

    @Test
    fun pagesOfAPdfAreImportedAfterTheOpenPage() {
        val pdf = File(folder.root, "sheet.pdf")
        // Two PDF pages, 842 by 595 points and 595 by 595 points.
        PDDocument().use { doc ->
            doc.addPage(PDPage(PDRectangle(842f, 595f)))
            doc.addPage(PDPage(PDRectangle(595f, 595f)))
            doc.save(pdf)
        }
        inLesson {
            openFirstPage()
            val external = factory.createStandAloneFileLesson(scope, folder.newFolder().path, false, false, NoResources,
                UuidProviderImpl(), access, pdf.path, File(folder.newFolder(), "sheet.notebook").path)
            navigator.addExternalFileAsNewNotebookPages(external, external.fetchSnapshot().pages)
            // One original page plus two imported pages gives three.
            unsourced.snapshots.first { it.pages.size == 3 }
            save()
        }
        // Point sizes are scaled by dpi/72 in integer maths; at 160 dpi, 842 * 160 / 72 is 1871
        // and 595 * 160 / 72 is 1322.
        val dpi = app.resources.displayMetrics.densityDpi
        assertEquals(
            listOf(842 * dpi / 72 to 595 * dpi / 72, 595 * dpi / 72 to 595 * dpi / 72),
            savedPages().drop(1).map { it.second.canvas.origSize.let { size -> size.x.toInt() to size.y.toInt() } }
        )
    }

    @Test
    fun aPageResizedAndGivenABackgroundColourReadsBackSo() {
        inLesson {
            // single() relies on the template having exactly one page.
            val page = unsourced.getInteractivePage(unsourced.fetchSnapshot().pages.single().pageId)
            val style = page.fetchSnapshot().style
            // 0xFF336699 is a Long literal in Kotlin; toInt keeps its low 32 bits as the Int
            // colour the brush takes.
            val coloured = PageStyle(style.record.clone().apply { background = SolidBrush(0xFF336699.toInt()) }, style.annotations)
            // One edit carries two events, the canvas first and then the style.
            page.editPageContent(SimplePageContentSource(
                PageContentEvent.getCanvasEvent(PageCanvas(SimpleRect(0.0, 0.0, 1600.0, 900.0))),
                PageContentEvent.getStyleEvent(coloured)
            ))
            save()
        }
        val saved = savedPages().single().second
        assertEquals(SimpleRect(0.0, 0.0, 1600.0, 900.0), saved.canvas.bounds)
        assertEquals(SolidBrush(0xFF336699.toInt()), saved.style.record.background)
    }

    /**
     * Any resource read through this reader fails with "no resources here".
     */
    private object NoResources : ResourceReader {
        override fun openResource(resource: LessonResource) = error("no resources here")
    }
}
