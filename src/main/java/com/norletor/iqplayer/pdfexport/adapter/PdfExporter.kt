/*
 * Exports the lesson as a PDF. It renders each notebook page to image bytes through pooled preview
 * generators and decodes each result into a bitmap. Each bitmap is drawn onto its own PDF page,
 * and the document is written to a staging file that is copied to the save file only on success.
 * The progress bar gains up to 40 points while rendering and up to 40 while building pages, then
 * is set to 100. The conversion view is toggled whether or not the export succeeds.
 */
package com.norletor.iqplayer.pdfexport.adapter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.graphics.pdf.PdfDocument

import androidx.lifecycle.LifecycleOwner

import com.norletor.commondynamiccontentlib.WidgetsManifest
import com.norletor.commonplayer.ui.ScopedLifecycleUI
import com.norletor.commonplayer.util.kotlin.asyncWithStack
import com.norletor.commonplayer.util.kotlin.launchAndLogError
import com.norletor.iqplayer.analytics.domain.Analytics
import com.norletor.iqplayer.databinding.WhiteboardActivityBinding
import com.norletor.iqplayer.export.adapter.SinglePageExportImageGenerator
import com.norletor.iqplayer.lesson.domain.InteractiveLesson
import com.norletor.iqplayer.lesson.domain.fetchSnapshot
import com.norletor.iqplayer.pdfexport.glue.NotebookReader
import com.norletor.iqplayer.preview.domain.PreviewGenerator
import com.norletor.iqplayer.share.viewmodel.ShareViewModel
import com.norletor.iqplayer.util.io.flushAndCloseStream
import com.norletor.iqplayer.util.io.getOutputStream
import com.norletor.iqplayer.util.io.writeToFile
import com.norletor.iqplayer.util.kotlin.namedSingleThreadExecutor

import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.util.ArrayList

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay

import timber.log.Timber

class PdfExporter(
    scope: CoroutineScope,
    lifecycleOwner: LifecycleOwner,
    activityBinding: WhiteboardActivityBinding,
    private val viewModel: ShareViewModel,
    private val applicationContext: Context,
    private val lesson: InteractiveLesson,
    private val saveFile: File,
    private val analytics: Analytics
): ScopedLifecycleUI(scope, lifecycleOwner){

    /**
     * Staging file in the external cache, named like saveFile. It is written first so that
     * saveFile only receives a completely written document.
     */
    private val pdfFile = File(applicationContext.externalCacheDir, saveFile.name)

    /**
     * Single-threaded executor handed to NotebookReader for loading previews.
     */
    private val previewLoadExecutor = namedSingleThreadExecutor("WhiteboardPreviewGeneratorLoader")

    private val widgetsManifest = WidgetsManifest(applicationContext, scope)

    private val shareProgressLayout = activityBinding.sharePanelPdfConversionProgressLayout
    private val shareProgress = shareProgressLayout.shareConversionProgress

    fun exportAsPdf() {
        launchAndLogError {
            var document: PdfDocument? = null
            var outputStream: FileOutputStream? = null
            var exported = false
            try {
                document = PdfDocument()
                val bitmaps = generatePageBitmaps()

                // Integer division. With 3 pages the unit is 13, so this phase adds 39. With more
                // than 40 pages it is 0. With no bitmaps the division throws, the catch block logs
                // it, and nothing is exported.
                val progressIncrementUnit = (40 / bitmaps.size)
                var currentPage = 1
                bitmaps.forEach { bitmap ->
                    val pageInfo =
                        PdfDocument.PageInfo.Builder(bitmap.width, bitmap.height, currentPage)
                            .create()
                    // Page numbers start at 1, and each page takes its bitmap's pixel size, so the
                    // image fills the page one to one.
                    val page = document.startPage(pageInfo)

                    // Draw the page image on the PDF page
                    val srcRect = Rect(0, 0, bitmap.width, bitmap.height)
                    val canvas = page.canvas
                    // A null source rect draws the whole bitmap, and the rect passed here is the
                    // destination area.
                    canvas.drawBitmap(bitmap, null, srcRect, null)

                    document.finishPage(page)
                    currentPage++
                    shareProgress.progress = shareProgress.progress + progressIncrementUnit
                }

                // Opened only after every page is finished, so a rendering failure leaves no
                // stream to close.
                outputStream = pdfFile.getOutputStream()
                writeToStream(document, outputStream)
                bitmaps.clear()
                exported = true
            } catch (exception: Exception) {
                Timber.d("Export error. Failed to write document to disk:\n${exception.message}")
            } finally {
                // Runs on both success and failure. The document is closed before the stream is
                // flushed and closed.
                document?.close()
                outputStream?.flushAndCloseStream()

                // The copy, toast and analytics happen only when the document was written.
                if (exported) {
                    // Copied only after the stream above is closed, so the staged file is
                    // complete.
                    pdfFile.writeToFile(saveFile)
                }

                // Holds the bar briefly before it jumps to 100 and the view is toggled.
                delay(1000)
                shareProgress.progress = 100

                viewModel.toggleConversionView()
                if (exported) {
                    viewModel.showSaveToast(saveFile)

                    analytics.trackShareLessonAsPdf()
                }
            }
        }
    }

    private suspend fun generatePageBitmaps(): ArrayList<Bitmap> {
        // Works from a snapshot of the lesson rather than the live lesson.
        val reader = NotebookReader(applicationContext, lesson.fetchSnapshot(), previewLoadExecutor, widgetsManifest)
        val pageCount = reader.getPageCount()
        val readableNotebookFile = reader.getReadableNotebookFile()
        val pages = readableNotebookFile.pages
        val generatorPool = readableNotebookFile.generatorPool

        // Generators are looked up by page index below, so this list must have at least as many
        // entries as there are pages.
        val generators: List<PreviewGenerator> = reader.getGenerators(pageCount, generatorPool)

        val bmOptions = BitmapFactory.Options().apply {
            inMutable = true
        }

        // Same integer division as in exportAsPdf, based on the reader's page count.
        val progressIncrementUnit = (40 / pageCount)

        return pages.mapIndexed { i, page ->
            val generator = generators[i]

            // Generate the page image, then return the generator to the pool
            val bytes = coroutineScope {
                // The generator is reset and returned to the pool only when generateImage returns
                // normally. A null result fails the not-null assertion, and the catch block in
                // exportAsPdf logs it.
                asyncWithStack {
                    SinglePageExportImageGenerator(page.pageId, lesson, generator).generateImage().also {
                        generator.reset()
                        generatorPool.put(generator)
                    }
                }.await()!!
            }

            shareProgress.progress = shareProgress.progress + progressIncrementUnit

            // inMutable asks for a mutable bitmap.
            BitmapFactory.decodeByteArray(
                bytes,
                0,
                bytes.size,
                bmOptions
            )
        } as ArrayList<Bitmap>
    }

    /**
     * Writes the whole document to the stream but does not close the stream.
     */
    private fun writeToStream(document: PdfDocument, outputStream: OutputStream) {
        document.writeTo(outputStream)
    }
}
