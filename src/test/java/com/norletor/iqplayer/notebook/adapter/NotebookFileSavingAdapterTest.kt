/*
 * Checks that edits saved through `NotebookFileSavingAdapter` and `NotebookFileEditorImpl` can be
 * read back from the notebook file. Each test copies the blank whiteboard template, writes through
 * the editor and calls `saveFile`. It then opens the file again with a fresh `NfmReaderImpl` and
 * the reading converters. The nested helpers give the writer plain `java.io.File` operations and
 * resource and record readers that throw if used. The file helper and resource reader are
 * internal, so other tests reuse them.
 */
package com.norletor.iqplayer.notebook.adapter

import android.app.Application
import com.norletor.bindings.cwbdocument.AnnotationRecordHandle
import com.norletor.bindings.cwbdocument.SolidBrush
import com.norletor.bindings.cwbdocument.UuidProviderImpl
import com.norletor.bindings.cwbdocument.backgroundImageId
import com.norletor.iqplayer.cwb.sharedadapter.PageBackgroundRecordSet
import com.norletor.iqplayer.cwb.sharedadapter.RecordConverter
import com.norletor.iqplayer.files.glue.ZipHelperImpl
import com.norletor.iqplayer.files.sharedadapter.FileHelper
import com.norletor.iqplayer.lesson.domain.DocumentStructurePage
import com.norletor.iqplayer.lesson.domain.LessonResource
import com.norletor.iqplayer.lesson.domain.PageCanvas
import com.norletor.iqplayer.lesson.domain.PageSnapshot
import com.norletor.iqplayer.lesson.domain.PageStyle
import com.norletor.iqplayer.lesson.domain.ResourceReader
import com.norletor.iqplayer.notebook.adapter.internal.reading.NfmToDocumentStructureConverter
import com.norletor.iqplayer.notebook.adapter.internal.reading.NfmToPageContentConverter
import com.norletor.iqplayer.notebook.glue.NfmReaderImpl
import com.norletor.iqplayer.util.math.SimplePoint
import com.norletor.iqplayer.util.math.SimpleRect
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File
import java.io.InputStream
import java.util.UUID
import java.util.zip.ZipFile

/** Edits and the preview saved through the app's notebook writer read back from the file. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NotebookFileSavingAdapterTest {
    /**
     * The rule gives each test a new folder and deletes it afterwards. Readers and editors get
     * their own working subfolders through `newFolder`.
     */
    @get:Rule
    val folder = TemporaryFolder()

    private val fileHelper = PlainFileHelper()

    /** A blank whiteboard notebook, as the app writes one for a new whiteboard. */
    private fun blankNotebook(): String = File(folder.root, "lesson.notebook").also {
        // `copyTo` without overwrite fails if the target exists, so this is called once per test.
        File("src/main/assets/templates/notebooks/whiteboard.notebook").copyTo(it)
    }.path

    private fun reader(path: String) =
        NfmReaderImpl(path, folder.newFolder().path, true, false, UuidProviderImpl())

    /**
     * The editor works on the file through a zip helper, in a fresh working folder, with no
     * readable resources.
     */
    private fun editor(path: String, uuidProvider: UuidProviderImpl) =
        NotebookFileEditorImpl(ZipHelperImpl(path), folder.newFolder().path, fileHelper, NoResources, uuidProvider) { "" }

    @Test
    fun editsAutosavedIntoTheFileReadBackAsALesson() {
        // The lesson structure and first page are read from the file as opened. They are then
        // written back as a starting point, so that the later edits apply to a known state.
        val path = blankNotebook()
        val uuidProvider = UuidProviderImpl()
        val opened = NfmReaderImpl(path, folder.newFolder().path, true, false, uuidProvider)
        val snapshot = NfmToDocumentStructureConverter().convert(opened.readManifest(), path).snapshot
        val firstPage = opened.readPage(0, 0)
        // `NoRecords` throws on every conversion, so this test passes only if no annotation or
        // background record is converted.
        val saver = NotebookFileSavingAdapter(editor(path, uuidProvider), NoRecords, uuidProvider)

        saver.getDocumentStructureEditor().setDocumentStructure(null, snapshot)
        val page = snapshot.pages.single()
        // `use` closes the page content editor before the page is added and the file is saved.
        saver.getPageContentEditor(page.pageId).use { content ->
            content.setPage(null, PageSnapshot(firstPage.title, PageStyle(firstPage.styleRecord, emptyList()),
                PageCanvas(SimpleRect(0.0, 0.0, 800.0, 600.0)), null, emptyList()))
            content.setTitle(null, "Fractions")
            content.setCanvas(null, PageCanvas(SimpleRect(0.0, 0.0, 1600.0, 900.0)))
        }
        saver.getDocumentStructureEditor()
            .addPage(null, DocumentStructurePage(UUID.randomUUID(), "Second", 1.0, page.groupId))
        saver.saveFilePreview(byteArrayOf(1, 2, 3))
        saver.saveFile()

        // The preview bytes are stored unchanged as the preview.png entry of the zip.
        assertEquals(listOf<Byte>(1, 2, 3), ZipFile(path).use { it.getInputStream(it.getEntry("preview.png")).readBytes().toList() })
        val saved = reader(path)
        val structure = NfmToDocumentStructureConverter().convert(saved.readManifest(), path).snapshot
        assertEquals(2, structure.pages.size)
        val content = NfmToPageContentConverter().convert(saved, saved.readPage(0, 0)).pageContentData
        assertEquals("Fractions", content.title)
        // The canvas read back carries the saved 1600×900 as its original size.
        assertEquals(PageCanvas(SimpleRect(0.0, 0.0, 1600.0, 900.0), SimplePoint(1600.0, 900.0)), content.canvas)
        assertEquals("Second", saved.readPage(0, 1).title)
    }

    @Test
    fun pageBackgroundColourAndImageWrittenThroughThePageEditorReadBack() {
        val path = blankNotebook()
        val editor = editor(path, UuidProviderImpl())
        // Each page editor is closed with `use` before `saveFile`.
        editor.editPage("page0.svg", "Page").use { it.updateBackground(SvgColorBackground(0x336699)) }
        editor.saveFile()
        // The RGB colour 0x336699 reads back as a solid brush with full alpha, 0xFF336699.
        assertEquals(SolidBrush(0xFF336699.toInt()), reader(path).readPage(0, 0).styleRecord.background)

        // The second save rewrites the same file, so the image background replaces the colour.
        editor.editPage("page0.svg", "Page").use { it.updateBackground(SvgImageBackground(100.0, 50.0, "paper.png")) }
        editor.saveFile()
        val saved = reader(path)
        // The image is found through the background's image id. Extracting it gives a path ending
        // in images/paper.png.
        val imageId = saved.readPage(0, 0).styleRecord.backgroundImageId!!
        assertTrue(saved.extractResource(imageId).endsWith("images/paper.png"))
    }

    /**
     * Throws on any resource read, so tests that use it prove that nothing was read.
     */
    internal object NoResources : ResourceReader {
        override fun openResource(resource: LessonResource) = error("no resources here")
    }

    /**
     * Every conversion throws and `close` does nothing, so any record conversion makes a test
     * fail.
     */
    private object NoRecords : RecordConverter {
        override fun convertJsonToAnnotationRecord(json: String): AnnotationRecordHandle = error("unused")
        override fun convertAnnotationRecordToJson(record: AnnotationRecordHandle): String = error("unused")
        override fun convertJsonToPageBackgroundRecordSet(json: String): PageBackgroundRecordSet = error("unused")
        override fun convertPageBackgroundRecordSetToJson(backgroundRecords: PageBackgroundRecordSet): String = error("unused")
        override fun close() {}
    }

    /** The plain file operations the notebook writer uses. */
    internal class PlainFileHelper : FileHelper {
        override fun zipHelper(path: String) = ZipHelperImpl(path)
        /**
         * The byte array overload wraps the bytes in a stream and hands off to the stream
         * overload.
         */
        override fun writeFile(path: String, content: ByteArray) = writeFile(path, content.inputStream())
        override fun writeFile(path: String, content: InputStream) {
            // Parent folders are created first; a path with no parent skips that step.
            File(path).apply { parentFile?.mkdirs() }.outputStream().use { content.copyTo(it) }
        }
        override fun readFile(path: String) = File(path).readBytes()
        override fun fileExists(path: String) = File(path).exists()
        override fun copyFile(sourcePath: String, destPath: String, overwrite: Boolean) {
            File(sourcePath).copyTo(File(destPath), overwrite)
        }
        override fun moveFile(sourcePath: String, destPath: String) { File(sourcePath).renameTo(File(destPath)) }
        override fun deleteFile(path: String) { File(path).delete() }
        override fun writeBlankNotebookFile(path: String) = error("unused")
        override fun getCdcSourceOrNull(type: String, version: String): String? = null
        override fun writeCdcMetadataFile(path: String) = error("unused")
        override fun writeLabPlayerFile(path: String) = error("unused")
        override fun writeVideoFile(path: String) = asset("prepared_page_content/youtube_video.notebook", path)
        override fun writeShoutItOutFile(path: String) = asset("templates/notebooks/shout_it_out.notebook", path)
        private fun asset(name: String, path: String) {
            File("src/main/assets/$name").copyTo(File(path), true)
        }
    }
}
