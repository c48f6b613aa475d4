/*
 * Checks that a notebook file built by hand reads as a lesson. The test writes a zip with a
 * manifest listing one group, "Maths", whose resource lists page0.svg and page1.svg. It then reads
 * the zip with `NfmReaderImpl`. `NfmToDocumentStructureConverter` turns the manifest into groups,
 * pages and a map from page id to location. `NfmToPageContentConverter` turns the first page into
 * its title, size, background and annotations.
 */
package com.norletor.iqplayer.notebook.adapter.internal.reading

import android.app.Application
import com.norletor.bindings.cwbdocument.SolidBrush
import com.norletor.bindings.cwbdocument.UuidProviderImpl
import com.norletor.iqplayer.notebook.glue.NfmReaderImpl
import com.norletor.iqplayer.util.math.SimplePoint
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** A local notebook's pages, titles, sizes, backgrounds and annotations become the lesson's content. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NfmReadingTest {
    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun notebookPagesBecomeTheLessonStructureAndPageContent() {
        // The first page is 1024×768 and titled "Fractions". It has a green background rectangle
        // and two foreground shapes, a rectangle and an ellipse. The second page is an empty
        // 800×600 page titled "Decimals".
        val path = File(folder.root, "lesson.notebook").also { file ->
            ZipOutputStream(file.outputStream()).use { zip ->
                mapOf(
                    "imsmanifest.xml" to """<manifest><organizations><organization id="pagegroups">
                        <item identifier="g" identifierref="r"><title>Maths</title></item></organization></organizations>
                        <resources><resource identifier="r"><file href="page0.svg"/><file href="page1.svg"/></resource></resources></manifest>""",
                    "page0.svg" to """<svg width="1024" height="768"><title>Fractions</title>
                        <g class="background"><rect x="0" y="0" width="100%" height="100%" fill="#00ff00"/></g>
                        <g class="foreground"><rect xml:id="annotation.R" x="10" y="20" width="100" height="50" stroke="#FF0000"/>
                        <ellipse xml:id="annotation.E" cx="300" cy="300" rx="20" ry="10"/></g></svg>""",
                    "page1.svg" to """<svg width="800" height="600"><title>Decimals</title></svg>""",
                ).forEach { (name, text) ->
                    zip.putNextEntry(ZipEntry(name)); zip.write(text.toByteArray()); zip.closeEntry()
                }
            }
        }.path
        // The reader unpacks into its own fresh working folder.
        val reader = NfmReaderImpl(path, folder.newFolder().path, true, false, UuidProviderImpl())

        val structure = NfmToDocumentStructureConverter().convert(reader.readManifest(), path)
        assertEquals("Maths", structure.snapshot.groups.single().title)
        assertEquals(2, structure.snapshot.pages.size)
        // The page id maps back to its group and page indexes, which `readPage` needs in order to
        // find the first page.
        val location = structure.pageLocationByPageId.getValue(structure.snapshot.pages[0].pageId)
        val page = NfmToPageContentConverter().convert(reader, reader.readPage(location.groupIndex, location.pageIndex))
            .pageContentData
        assertEquals("Fractions", page.title)
        // The canvas's original size comes from the SVG's width and height attributes.
        assertEquals(SimplePoint(1024.0, 768.0), page.canvas!!.origSize)
        // The fill #00ff00 reads back with full alpha, as the brush 0xFF00FF00.
        assertEquals(SolidBrush(0xFF00FF00.toInt()), page.style!!.record.background)
        // Both the rectangle and the ellipse in the foreground group become annotations.
        assertEquals(2, page.foregroundAnnotations.size)
    }
}
