package com.norletor.iqplayer.pdfimport.adapter

import com.norletor.iqplayer.files.sharedadapter.FileHelper
import java.io.File
import java.io.IOException

/**
 * Writes the pages of a PDF into a new .notebook file at [notebookFilePath]: each PDF page becomes a
 * notebook page of the page's size with the page's image as its background. The files are put
 * together in [workingPath], which is removed afterwards.
 */
class PdfImporter(
    private val notebookFilePath: String,
    private val workingPath: String,
    private val fileHelper: FileHelper,
    private val pdfParser: PdfParser
) {
    @Throws(IOException::class)
    fun importLesson() {
        fileHelper.deleteFile(workingPath)
        val entries = pdfParser.use { parser ->
            val pageCount = parser.getPageCount()
            if (pageCount <= 0) throw IOException("The PDF has no pages")
            (0 until pageCount).flatMap { index ->
                val image = "images/page$index.png"
                // The image is read first: the page is opened for it, and its size is known then.
                fileHelper.writeFile("$workingPath/$image", parser.getPageImage(index))
                val size = parser.getPageSize(index)
                fileHelper.writeFile("$workingPath/page$index.svg", pageSvg(size, image).toByteArray())
                listOf("page$index.svg", image)
            }
        }
        fileHelper.writeFile("$workingPath/$MANIFEST", manifest(entries.filter { it.endsWith(".svg") }).toByteArray())
        fileHelper.deleteFile(notebookFilePath)
        val zip = fileHelper.zipHelper(notebookFilePath)
        (listOf(MANIFEST) + entries).forEach { zip.insertEntry(it, "$workingPath/$it") }
        zip.flush()
        fileHelper.deleteFile(workingPath)
    }

    private fun pageSvg(size: PdfPageSize, image: String) = """
        |<?xml version="1.0" encoding="UTF-8" standalone="yes"?>
        |<svg width="${size.width}" height="${size.height}" xmlns:xlink="http://www.w3.org/1999/xlink">
        |  <title></title>
        |  <g class="background"><image x="0" y="0" width="${size.width}" height="${size.height}" xlink:href="$image" locked="true"/></g>
        |  <g class="foreground"></g>
        |</svg>
        |""".trimMargin()

    private fun manifest(pages: List<String>) = """
        |<?xml version="1.0" encoding="UTF-8"?>
        |<manifest identifier="${File(notebookFilePath).nameWithoutExtension}" xmlns="http://www.imsglobal.org/xsd/imscp_v1p1"
        |    xmlns:adlcp="http://www.adlnet.org/xsd/adlcp_rootv1p2">
        |  <metadata><schema>Notebook</schema><schemaversion>1.0</schemaversion></metadata>
        |  <organizations default="pagegroups">
        |    <organization id="pagegroups">
        |      <item identifier="group0" identifierref="group0_pages"></item>
        |    </organization>
        |  </organizations>
        |  <resources>
        |    <resource identifier="group0_pages" href="${pages.first()}" type="webcontent" adlcp:scormType="asset">
        |${pages.joinToString("\n") { "      <file href=\"$it\"/>" }}
        |    </resource>
        |  </resources>
        |</manifest>
        |""".trimMargin()

    private companion object {
        const val MANIFEST = "imsmanifest.xml"
    }
}
