/*
 * Checks file previews. The first test feeds `WhiteboardPreviewGenerator` a page with a screen
 * shade, then an event with no shade, and reads the generator's private gateway and page id by
 * reflection to see the shade cleared. The second copies a template notebook, opens it in
 * `WhiteboardActivity` through a content URI, and edits the first page's title. It then polls the
 * file until a preview.png entry appears, and checks the decoded image against the preview size.
 */
package com.norletor.iqplayer.preview.domain

import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Looper
import com.norletor.bindings.cwbdocument.RecordVersion
import com.norletor.bindings.cwbdocument.createPageStyleRecordHandle
import com.norletor.bindings.whiteboard.document.IDocumentGateway
import com.norletor.iqplayer.WhiteboardActivity
import com.norletor.iqplayer.cwb.glue.WhiteboardPreviewGenerator
import com.norletor.iqplayer.cwb.glue.WhiteboardPreviewQuality
import com.norletor.iqplayer.lesson.domain.LessonContext
import com.norletor.iqplayer.lesson.domain.PageCanvas
import com.norletor.iqplayer.lesson.domain.PageContentEvent
import com.norletor.iqplayer.lesson.domain.PageSnapshot
import com.norletor.iqplayer.lesson.domain.PageStyle
import com.norletor.iqplayer.lesson.domain.SimplePageContentSource
import com.norletor.iqplayer.lesson.domain.fetchSnapshot
import com.norletor.iqplayer.notebook.adapter.NotebookFileSavingAdapterTest
import com.norletor.iqplayer.util.math.SimpleRect
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File
import java.util.UUID
import java.util.zip.ZipFile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A local lesson opened in the activity gets its first page's preview written into its file. */
@RunWith(RobolectricTestRunner::class)
class FilePreviewSaverTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * WorkManager is initialised through `AppInitializer` before each test, before any activity is
     * built.
     */
    @Before
    fun startWorkManager() {
        androidx.startup.AppInitializer.getInstance(app).initializeComponent(androidx.work.WorkManagerInitializer::class.java)
    }

    /**
     * Returns null while the file cannot be opened as a zip or has no preview.png entry, so
     * `settle` keeps polling.
     */
    private fun preview(file: File): ByteArray? =
        runCatching { ZipFile(file).use { zip -> zip.getEntry("preview.png")?.let { zip.getInputStream(it).readBytes() } } }.getOrNull()

    /**
     * Reads the activity's private `lessonContext` field by reflection; it stays null until the
     * lesson is set up.
     */
    private fun lessonContext(activity: WhiteboardActivity) =
        WhiteboardActivity::class.java.getDeclaredField("lessonContext").apply { isAccessible = true }.get(activity) as LessonContext?

    private fun settle(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        // Waits up to 30 seconds. Between checks it runs main looper tasks and sleeps 50 ms; on
        // timeout it returns, leaving the failure to the assertion that follows.
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    @Test
    fun aShadeRemovedFromThePageIsNoLongerShownInItsPreview() {
        val generator = WhiteboardPreviewGenerator(app, Dispatchers.Default, NotebookFileSavingAdapterTest.NoResources, WhiteboardPreviewQuality.LOW)
        val style = PageStyle(createPageStyleRecordHandle(RecordVersion.V1), emptyList())
        // The page is 800×600, with a shade over its top half, 800×300.
        generator.updatePage(PageContentEvent.getPageSnapshotEvent(PageSnapshot("Page", style,
            PageCanvas(SimpleRect(0.0, 0.0, 800.0, 600.0)), SimpleRect(0.0, 0.0, 800.0, 300.0), emptyList())))
        // A shade event with null removes the shade from the generator's page record.
        generator.updatePage(PageContentEvent.getScreenShadeEvent(null))
        fun field(name: String) = WhiteboardPreviewGenerator::class.java.getDeclaredField(name).apply { isAccessible = true }.get(generator)
        // The generator's private `gatewayV1` and `pageId` fields are read by reflection, to load
        // the page record that the preview is drawn from.
        val page = (field("gatewayV1") as IDocumentGateway).getPageRecord(field("pageId") as UUID).get()!!
        assertFalse(page.screenShadeVisible)
        generator.close()
    }

    @Test
    fun theFirstPagePreviewIsWrittenIntoTheFile() {
        // The asset is copied into the app's files folder, so the saver writes into the copy.
        val file = File(app.filesDir, "SWOT Matrix.notebook").apply {
            app.assets.open("templates/notebooks/SWOT Matrix.notebook").use { input -> outputStream().use { input.copyTo(it) } }
        }
        val activity = Robolectric.buildActivity(
            WhiteboardActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse("content://vnd.smart.notebookplayer.local${file.path}"))
        ).setup().get()
        settle { lessonContext(activity) != null }
        // the preview of the file's saved state follows an edit of the first page
        val context = lessonContext(activity)!!
        // Runs on `Dispatchers.Default` in the lesson's own scope. It fetches the first page's
        // snapshot and then edits its title, giving the saver a change to follow.
        context.coroutineScope.launch(Dispatchers.Default) {
            val page = context.lesson.getInteractivePage(context.lesson.fetchSnapshot().pages.first().pageId)
            page.fetchSnapshot()
            page.editPageContent(SimplePageContentSource(PageContentEvent.getTitleEvent("Strengths")))
        }
        settle { preview(file) != null }
        val png = preview(file)!!
        val bitmap = BitmapFactory.decodeByteArray(png, 0, png.size)
        // the page's shape, fitted into the file preview's square
        assertEquals(FilePreviewSaver.FILE_PREVIEW_WIDTH, bitmap.width)
        assertTrue(bitmap.height < FilePreviewSaver.FILE_PREVIEW_HEIGHT)
    }
}
