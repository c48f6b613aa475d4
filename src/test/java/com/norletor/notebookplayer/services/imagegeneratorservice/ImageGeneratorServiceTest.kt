/*
 * Binds ImageGeneratorService in Robolectric as an AIDL client would and checks what its callbacks
 * deliver. These are a notebook's embedded preview bytes over one descriptor, an error message for
 * a non-notebook path, and a page count plus a PNG for each returned page. The notebook helper
 * builds the input from a bundled template. await pumps the main looper until a callback completes
 * the future. read waits for a descriptor's content to stop growing before reading it.
 */
package com.norletor.notebookplayer.services.imagegeneratorservice

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Looper
import android.os.ParcelFileDescriptor
import com.norletor.imagegenerator.ImageGenerator
import com.norletor.imagegenerator.PageImagesGeneratorCallback
import com.norletor.imagegenerator.PreviewImageGeneratorCallback
import java.io.File
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Another app binds the image generator and reads a notebook's preview and its pages' images over pipes. */
@RunWith(RobolectricTestRunner::class)
class ImageGeneratorServiceTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startWorkManager() {
        // Initializes WorkManager through androidx.startup before each test, so code that reaches
        // WorkManager during the test finds it initialized.
        androidx.startup.AppInitializer.getInstance(app).initializeComponent(androidx.work.WorkManagerInitializer::class.java)
    }

    /**
     * Each call builds a fresh service instance, created and bound with an empty Intent;
     * asInterface wraps the returned binder in the generated interface.
     */
    private fun generator() = ImageGenerator.Stub.asInterface(
        Robolectric.buildService(ImageGeneratorService::class.java).create().get().onBind(Intent())
    )

    /** A two-page template notebook, with the preview image given. */
    private fun notebook(preview: ByteArray): File {
        // The path is the same each time, so a later call overwrites the earlier notebook.
        val file = File(app.filesDir, "lesson.notebook")
        // The template path is relative to the working directory, which for Gradle unit tests is
        // the module directory.
        ZipFile(File("src/main/assets/templates/notebooks/SWOT Matrix.notebook")).use { template ->
            ZipOutputStream(file.outputStream()).use { out ->
                template.entries().asSequence().filter { it.name != "preview.png" }.forEach { entry ->
                    out.putNextEntry(ZipEntry(entry.name))
                    template.getInputStream(entry).use { it.copyTo(out) }
                }
                out.putNextEntry(ZipEntry("preview.png"))
                out.write(preview)
            }
        }
        return file
    }

    private fun <T> await(result: CompletableFuture<T>): T {
        // Waits up to 30 seconds. Each round idles the main looper, where Robolectric holds posted
        // work until told to run it, then sleeps briefly.
        val end = System.currentTimeMillis() + 30_000
        while (!result.isDone && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // Throws a TimeoutException if no callback completed the future in time, or an
        // ExecutionException carrying the AssertionError that onError stored.
        return result.get(1, TimeUnit.SECONDS)
    }

    /** Robolectric's pipe is a file whose reader does not wait for the writer, as a pipe's would: wait until what is written stops growing. */
    private fun ParcelFileDescriptor.read(): ByteArray {
        val end = System.currentTimeMillis() + 10_000
        var size = -1L
        // Starting from -1, the loop ends once two readings 100 ms apart are equal and positive.
        // Sizes 0, 512, 1024, 1024 stop it after the fourth reading, and it gives up after 10
        // seconds either way.
        while (System.currentTimeMillis() < end && (statSize <= 0 || statSize != size)) {
            size = statSize
            Thread.sleep(100)
        }
        // The auto-closing stream closes the descriptor once all bytes are read.
        return ParcelFileDescriptor.AutoCloseInputStream(this).use { it.readBytes() }
    }

    @Test
    fun theFilePreviewComesOverAPipe() {
        val preview = byteArrayOf(1, 2, 3, 4)
        val result = CompletableFuture<ByteArray>()
        generator().generatePreviewImage(notebook(preview).path, object : PreviewImageGeneratorCallback.Stub() {
            override fun onFilePreviewGenerated(fileDescriptor: ParcelFileDescriptor) {
                result.complete(fileDescriptor.read())
            }
            override fun onError(errorMessage: String?) {
                result.completeExceptionally(AssertionError(errorMessage))
            }
        })
        assertArrayEquals(preview, await(result))
    }

    @Test
    fun aPdfIsNoNotebookToPreview() {
        val result = CompletableFuture<String?>()
        // No file is written at this path; the test expects only the non-notebook error message.
        generator().generatePreviewImage(File(app.filesDir, "lesson.pdf").path, object : PreviewImageGeneratorCallback.Stub() {
            override fun onFilePreviewGenerated(fileDescriptor: ParcelFileDescriptor) {
                result.completeExceptionally(AssertionError("a preview of a pdf"))
            }
            override fun onError(errorMessage: String?) {
                result.complete(errorMessage)
            }
        })
        assertEquals("Preview generating for non-notebook files is not supported", await(result))
    }

    @Test
    fun eachPageOfTheNotebookComesAsAPngOverItsOwnPipe() {
        val file = notebook(byteArrayOf(0))
        // The count of .svg entries is taken as the expected page count.
        val pageCount = ZipFile(file).use { zip -> zip.entries().asSequence().count { it.name.endsWith(".svg") } }
        val result = CompletableFuture<Pair<Int, List<ByteArray>>>()
        generator().generatePageImages(file.path, 0, 10, object : PageImagesGeneratorCallback.Stub() {
            override fun onImagesGenerated(totalPageCount: Int, maxDpi: Int, parcelFileDescriptor: Array<ParcelFileDescriptor>) {
                result.complete(totalPageCount to parcelFileDescriptor.map { it.read() })
            }
            override fun onError(s: String?) {
                result.completeExceptionally(AssertionError(s))
            }
        })
        val (total, images) = await(result)
        assertEquals(pageCount, total)
        // Whatever the page count, at most four images are expected back, each a PNG that decodes
        // to a bitmap of positive width.
        assertEquals(minOf(pageCount, 4), images.size)
        images.forEach { png -> assertTrue(BitmapFactory.decodeByteArray(png, 0, png.size).width > 0) }
    }
}
