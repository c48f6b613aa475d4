/*
 * Checks PDF export end to end in a Robolectric activity. The test writes a three-page A4 PDF and
 * opens it in `WhiteboardActivity` through a content URI. It waits until the activity's
 * lesson-scoped view models exist, then asks the share view model to export as PDF and save into
 * the Download folder. The result is polled and loaded with PDFBox until it reads as three pages.
 */
package com.norletor.iqplayer.pdfexport.adapter

import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.norletor.iqplayer.LessonScopedViewModels
import com.norletor.iqplayer.WhiteboardActivity
import com.norletor.iqplayer.util.io.getExternalFileDirectory
import java.io.File
import kotlinx.coroutines.MainScope
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A three-page lesson exported from the share panel, read back with PDFBox. */
@RunWith(RobolectricTestRunner::class)
class PdfExporterTest {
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
     * Polls for up to 30 seconds. Between checks it runs pending main looper tasks and sleeps 50
     * ms. It returns without failing on timeout, so the assertion after each call reports the
     * failure.
     */
    private fun settle(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    /**
     * Reads the activity's private `lessonScopedViewModels` field by reflection. The value is null
     * until the lesson has been set up.
     */
    private fun viewModels(activity: WhiteboardActivity) =
        WhiteboardActivity::class.java.getDeclaredField("lessonScopedViewModels").apply { isAccessible = true }.get(activity) as LessonScopedViewModels?

    @Test
    fun aThreePageLessonExportsAsAPdfOfThreePages() {
        val pdf = File(app.filesDir, "lesson.pdf")
        PDDocument().use { doc ->
            repeat(3) { doc.addPage(PDPage(PDRectangle.A4)) }
            doc.save(pdf)
        }
        val activity = Robolectric.buildActivity(
            WhiteboardActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse("content://vnd.smart.notebookplayer.local${pdf.path}"))
        ).setup().get()
        settle { viewModels(activity) != null }
        val share = viewModels(activity)!!.share
        // the board's storage has its Download folder
        val download = File(getExternalFileDirectory(app), "Download").apply { mkdirs() }

        // "Export as PDF", then Save into the offered folder
        share.exportAsPdf()
        // Runs the main looper tasks queued by the export request before asking to save.
        shadowOf(Looper.getMainLooper()).idle()
        share.savePdfOrNotebookFileToLocation(activity, MainScope())
        // The expected file name adds "_pdf" to the lesson's name.
        val exported = File(download, "lesson_pdf.pdf")
        // Counts 0 pages while the file is missing or cannot be loaded yet, so `settle` keeps
        // waiting.
        val pages = { runCatching { Loader.loadPDF(exported).use { it.numberOfPages } }.getOrDefault(0) }
        settle { pages() == 3 }
        assertEquals(3, pages())
    }
}
