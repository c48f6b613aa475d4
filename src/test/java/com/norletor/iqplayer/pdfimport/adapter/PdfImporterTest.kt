/*
 * Checks PDF import: `PdfImporter` turns a PDF into a .notebook zip next to it, using a working
 * folder under the temporary root. The tests read the zip back with a namespace-aware DOM parser
 * and `ImageIO` to check the page list, page sizes and rendered page image, and that the working
 * folder is gone. A second test checks that a file that is not a PDF fails and leaves no notebook
 * behind.
 */
package com.norletor.iqplayer.pdfimport.adapter

import android.app.Application
import com.norletor.commonplayer.util.android.ApplicationContext
import com.norletor.iqplayer.files.glue.FileHelperImpl
import com.norletor.iqplayer.pdfimport.glue.PdfReader
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.util.zip.ZipFile
import javax.imageio.ImageIO
import javax.xml.parsers.DocumentBuilderFactory
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

// A PDF becomes a .notebook, read through Pdfium (its shadow hands on to PDFBox).
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PdfImporterTest {
    @get:Rule val folder = TemporaryFolder()
    private val context = RuntimeEnvironment.getApplication()

    private val fileHelper = FileHelperImpl(ApplicationContext(context))

    /**
     * The notebook goes next to the PDF, named after it with "_pdf.notebook". If the import
     * throws, the exception leaves this helper unchanged.
     */
    private fun import(pdf: File): File {
        val notebook = File(pdf.parentFile, "${pdf.nameWithoutExtension}_pdf.notebook")
        PdfImporter(notebook.path, folder.root.path + "/work/pdfimport", fileHelper, PdfReader(context, pdf.path)).importLesson()
        return notebook
    }

    @Test
    fun twoPagePdfOpensAsANotebookOfTwoPagesOfItsSizes() {
        val pdf = folder.newFile("lesson.pdf")
        PDDocument().use { doc ->
            val portrait = PDPage(PDRectangle.LETTER)
            doc.addPage(portrait)
            PDPageContentStream(doc, portrait).use { it.addRect(0f, 0f, 306f, 792f); it.fill() } // left half black
            // A landscape page of 842×595 points.
            doc.addPage(PDPage(PDRectangle(842f, 595f)))
            doc.save(pdf)
        }

        val notebook = import(pdf)

        // Expected landscape sizes are points × dpi / 72 in integer arithmetic. For example, at
        // 160 dpi, 842 gives 1871 and 595 gives 1322.
        val dpi = context.resources.displayMetrics.densityDpi
        ZipFile(notebook).use { zip ->
            val manifest = zip.getInputStream(zip.getEntry("imsmanifest.xml")).use { parse(it) }
            // The "*" namespace matches `file` elements in any namespace. This only works because
            // `parse` is namespace aware.
            val files = manifest.getElementsByTagNameNS("*", "file")
            assertEquals(listOf("page0.svg", "page1.svg"), (0 until files.length).map { files.item(it).attributes.getNamedItem("href").nodeValue })
            // Reads a page's size from its root element's width and height attributes.
            fun size(page: String) = zip.getInputStream(zip.getEntry(page)).use { parse(it) }.documentElement
                .let { it.getAttribute("width").toInt() to it.getAttribute("height").toInt() }
            // The portrait page is scaled to fit 1500 high, keeping its shape.
            val (width0, height0) = size("page0.svg")
            assertEquals(1500.0, height0.toDouble(), 1.0)
            assertEquals(612.0 / 792.0, width0.toDouble() / height0, 0.01)
            // The landscape page fits as it is: its points at the display's density.
            assertEquals((842 * dpi / 72) to (595 * dpi / 72), size("page1.svg"))
            // The page image is the PDF page drawn at the page's size.
            val image = zip.getInputStream(zip.getEntry("images/page0.png")).use { ImageIO.read(it) }
            assertEquals(width0 to height0, image.width to image.height)
            // The masks drop alpha. A quarter of the way across lies in the black half, and three
            // quarters across in the white half.
            assertEquals(0x000000, image.getRGB(width0 / 4, height0 / 2) and 0xFFFFFF)
            assertEquals(0xFFFFFF, image.getRGB(width0 * 3 / 4, height0 / 2) and 0xFFFFFF)
        }
        // The working folder has been removed after the import.
        assertFalse(File(folder.root, "work/pdfimport").exists())
    }

    @Test
    fun aFileThatIsNoPdfFailsAndLeavesNoNotebook() {
        // Plain text with a .pdf name. The import must fail with an `IOException`, and the target
        // notebook must not exist afterwards.
        val pdf = folder.newFile("broken.pdf").apply { writeText("not a pdf") }
        val failure = runCatching { import(pdf) }.exceptionOrNull()
        assertTrue(failure is IOException)
        assertFalse(File(folder.root, "broken_pdf.notebook").exists())
    }

    /**
     * Namespace awareness is needed for `getElementsByTagNameNS`.
     */
    private fun parse(input: InputStream) =
        DocumentBuilderFactory.newInstance().apply { isNamespaceAware = true }.newDocumentBuilder().parse(input)
}
