/*
 * Robolectric tests that open a small notebook zip through the notebook adapter and check the page
 * and annotation records it builds, then drive ZipArchive through insert, list, extract, remove
 * and close.
 */
package com.norletor.bindings.notebookdocument

import com.norletor.bindings.cwbdocument.CwbAnnotationRecordHandle
import com.norletor.bindings.cwbdocument.CwbPageRecordHandle
import com.norletor.bindings.cwbdocument.RecordVersion
import com.norletor.bindings.cwbdocument.UuidProviderImpl
import com.norletor.bindings.notebookdocument.cwb.v1.CWBPageFactory
import com.norletor.bindings.smartgraphictypes.RectD
import com.norletor.bindings.smartgraphictypes.SizeD
import com.norletor.bindings.ziparchive.ZipArchive
import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NotebookFilesTest {
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Writes the name and text pairs as entries of lesson.notebook in the temporary folder;
     * newFile throws if that name exists, so this can run once per test.
     */
    private fun notebook(vararg entries: Pair<String, String>): File = folder.newFile("lesson.notebook").also { file ->
        ZipOutputStream(file.outputStream()).use { zip ->
            entries.forEach { (name, text) ->
                zip.putNextEntry(ZipEntry(name))
                zip.write(text.toByteArray())
                zip.closeEntry()
            }
        }
    }

    @Test
    fun openingANotebookGivesItsPagesAndTheirRecords() {
        val file = notebook(
            "page0.svg" to """<svg xmlns="http://www.w3.org/2000/svg" width="1024" height="768" xml:id="page.A"><title>Fractions</title>""" +
                """<rect xml:id="annotation.R" x="10" y="20" width="100" height="50" stroke="#FF0000"/></svg>""",
            "page1.svg" to """<svg xmlns="http://www.w3.org/2000/svg" width="800" height="600"><title>Second</title></svg>"""
        )
        val provider = UuidProviderImpl()
        val adapter = NotebookAdapter()
        // The second argument is a work folder under the temporary root that does not exist yet.
        adapter.open(file.path, File(folder.root, "work").path, provider)

        assertEquals(2, adapter.pageGroupsDescriptor.getPageCountInGroup(0))
        val factory = adapter.createPageFactory()
        adapter.loadPage(0, 0, PageLayer.All, factory)
        // The page record is read through a V1 handle on the factory's pageRecord after loadPage
        // has filled it.
        val page = CwbPageRecordHandle((factory as CWBPageFactory).pageRecord, RecordVersion.V1)
        assertEquals("Fractions", page.title)
        // Title and size come from the svg's title element and its width and height attributes.
        assertEquals(SizeD(1024.0, 768.0), page.size)
        assertEquals(adapter.getPageId(0, 0), page.id)
        // The provider maps the page's UUID back to its zip entry name, not to its xml:id.
        assertEquals("page0.svg", provider.getNotebookId(page.id))
        // single() requires the rectangle to be the one and only foreground record of the page.
        val record = CwbAnnotationRecordHandle(factory.takeOwnershipForegroundRecords().single(), RecordVersion.V1)
        assertEquals(SizeD(100.0, 50.0), record.size)
        assertEquals("annotation.R", provider.getNotebookId(record.id))
        adapter.close()
    }

    @Test
    fun zipArchiveInsertsListsExtractsAndRemovesEntries() {
        val source = folder.newFile("a.txt").apply { writeText("hello") }
        val archive = ZipArchive(File(folder.root, "out.zip").path)
        archive.insertFile("dir/a.txt", source.path)
        archive.insertFile("b.txt", source.path)
        assertEquals(listOf("dir/a.txt", "b.txt"), archive.listEntries())

        val target = File(folder.root, "x/y/copy.txt")
        // The x/y folders do not exist beforehand, so the extraction has to create the parent
        // folders.
        archive.extractFile("dir/a.txt", target.path)
        assertEquals("hello", target.readText())

        archive.removeFile("dir/a.txt")
        assertEquals(listOf("b.txt"), archive.listEntries())
        archive.close()
        // A second close is expected to pass without error, while use after close throws
        // IllegalStateException.
        archive.close()
        assertThrows(IllegalStateException::class.java) { archive.listEntries() }
    }
}
