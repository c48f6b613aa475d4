/*
 * Builds and refreshes the SVG group that embeds a video in a notebook archive. createSvgVideo
 * first copies three things from the template zip into the target zip: a custom-properties XML for
 * the annotation, a numbered metadata XML and a numbered html/widget folder. The names those
 * copies get are placed into a fixed SVG snippet, which is parsed and passed to updateSvgVideo so
 * the annotation's id, rotation and geometry replace the snippet's placeholder values.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.notebook

import com.norletor.iqplayer.notebook.adapter.SvgAnnotation
import com.norletor.iqplayer.util.io.composeXml
import com.norletor.iqplayer.util.io.parseXml
import com.norletor.iqplayer.util.io.tryFindElement
import com.norletor.iqplayer.util.io.findElement
import com.norletor.iqplayer.util.json.escapeJsonString
import com.norletor.iqplayer.util.json.unescapeJsonString
import com.norletor.iqplayer.util.string.joinTrimmedLines
import org.w3c.dom.Document
import org.w3c.dom.Element

/**
 * The zip entries are written before the SVG text is built because the metadata token and the
 * xlink:href are the names those writes chose.
 */
internal fun createSvgVideo(annotation: SvgAnnotation.SvgVideo, zip: NotebookZipFile, template: NotebookZipFile): Element {
    addCustomPropertiesEntry(annotation, zip, template)
    val metadataEntryName = addMetadataEntry(zip, template)
    val htmlWidgetRoot = addHtmlWidgetEntries(zip, template)
    val imageEntryName = "images/${annotation.imageName}"
    val document = parseXml(
        makeVideoSvg(annotation.common.id, metadataEntryName, htmlWidgetRoot, imageEntryName)
    )
    val element = document.documentElement
    updateSvgVideo(annotation, element)
    return element
}

internal fun updateSvgVideo(annotation: SvgAnnotation.SvgVideo, element: Element) {
    element.updateCommonProperties(annotation.common)
    element.updateRotation(annotation.rotation)

    // The group and its inner image get the same x, y, width and height; if there is no image
    // child, it is skipped.
    element.setAttribute("x", annotation.x.prec2)
    element.setAttribute("y", annotation.y.prec2)
    element.setAttribute("width", annotation.width.prec2)
    element.setAttribute("height", annotation.height.prec2)
    tryFindElement(element, "image")?.let {
        it.setAttribute("x", annotation.x.prec2)
        it.setAttribute("y", annotation.y.prec2)
        it.setAttribute("width", annotation.width.prec2)
        it.setAttribute("height", annotation.height.prec2)
    }
}

private fun addCustomPropertiesEntry(svgWidget: SvgAnnotation.SvgVideo, file: NotebookZipFile, templateFile: NotebookZipFile) {
    val customPropertiesEntry = file.getEntry("annotationmetadata/${svgWidget.common.id}.xml")
    val customProperties = parseXml(
        templateFile.getEntry("annotationmetadata/annotation.F8D68NSFVA7KP7SQC78F91NOJ.xml").load()
    )
    // The id and title are written as stored, while videoId is unescaped before it goes into the
    // player and preview URLs and each whole string is escaped again.
    val updateProperties = customProperties
        .replaceCustomProperty("widget:id", svgWidget.videoId)
        .replaceCustomProperty("widget:title", svgWidget.title)
        .replaceCustomProperty("widget:player", escapeJsonString("<iframe width=\"480\" height=\"270\" src=\"//www.youtube.com/embed/${svgWidget.videoId.unescapeJsonString()}\" frameborder=\"0\" allow=\"accelerometer; autoplay; encrypted-media; gyroscope; picture-in-picture\" allowfullscreen></iframe>".joinTrimmedLines()))
        .replaceCustomProperty("widget:preview", escapeJsonString("https://i.ytimg.com/vi/${svgWidget.videoId.unescapeJsonString()}/hqdefault.jpg"))
    customPropertiesEntry.save(updateProperties.composeXml())
}

/**
 * Takes the lowest free index from 1: with metadata(1).xml and metadata(2).xml present,
 * metadata(3).xml receives the template's metadata(1).xml content, and its entry name is returned.
 */
private fun addMetadataEntry(file: NotebookZipFile, templateFile: NotebookZipFile) =
    generateSequence(1) { it + 1 }
        .map { file.getEntry("annotationmetadata/metadata($it).xml") }
        .first { !it.exists() }
        .also { it.save(templateFile.getEntry("annotationmetadata/metadata(1).xml").load()) }
        .entryName

/**
 * Sets the text of the property element with a matching name attribute and returns the same
 * document so calls can chain.
 */
private fun Document.replaceCustomProperty(propertyName: String, content: String) = this
    .findElement("//property[@name=\"$propertyName\"]")
    .apply { textContent = content }
    .run { this@replaceCustomProperty }

private fun addHtmlWidgetEntries(file: NotebookZipFile, templateFile: NotebookZipFile): String {
    // A root is free when its index.html is absent, so if html/widget1/index.html exists the
    // result is html/widget2.
    val widgetRoot = generateSequence(1) { it + 1 }
        .map { "html/widget$it" }
        .first { !file.getEntry("$it/index.html").exists() }
    templateFile.listEntryNames().forEach { entryName ->
        if (entryName.startsWith("html/widget/")) {
            val content = templateFile.getEntry(entryName).load()
            // Only the leading folder changes, so html/widget/js/app.js is saved as
            // html/widget2/js/app.js.
            val saveAsWidget = entryName.replaceFirst("html/widget/", "$widgetRoot/")
            file.getEntry(saveAsWidget).save(content)
        }
    }
    return widgetRoot
}

/**
 * The geometry, rotation and transform here are placeholders that updateSvgVideo overwrites; class
 * html and an xlink:href set to the widget root are what updatePersistData's non-cdc branch reads.
 */
private fun makeVideoSvg(svgId: String, metadataEntryName: String, htmlWidgetRoot: String, imageEntryName: String): String =
//language=XML
    """
        <g xmlns:xlink="http://www.w3.org/1999/xlink" IndexFileName="" RotationPoint="(320.000000,244.000000)"
            class="html" height="450.00" metadatatoken="$metadataEntryName" transform="rotate(0.00,400.00,232.00)" visible="1"
            width="786.00"
            x="7.00" y="7.00"
            xlink:href="$htmlWidgetRoot" xml:id="$svgId">
            <image xmlns:xlink="http://www.w3.org/1999/xlink" height="450.00" width="786.00" x="7.00"
                y="7.00" xlink:href="$imageEntryName" />
        </g>
    """.trim()
