/*
 * Adds a video widget to a notebook by copying entries from a template zip into the target zip and
 * inserting an SVG group that points at them. invoke writes a custom-properties entry named after
 * the SVG id. It then copies the template metadata to the first free numbered metadata name and
 * copies the template's html/widget/ files into the first free html/widgetN folder. Finally it
 * builds the group markup from those names and hands the imported element to the context's adder.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.notebook

import com.norletor.iqplayer.notebook.adapter.SvgVideoWidgetInfo
import com.norletor.iqplayer.util.io.composeXml
import com.norletor.iqplayer.util.io.findElement
import com.norletor.iqplayer.util.io.parseXml
import com.norletor.iqplayer.util.io.parseXmlAndImportTo
import com.norletor.iqplayer.util.json.escapeJsonString
import com.norletor.iqplayer.util.json.unescapeJsonString
import com.norletor.iqplayer.util.string.joinTrimmedLines

import org.w3c.dom.Document

internal class SvgVideoAddition(
    private val context: SvgAdditionContext,
    private val videoTemplate: NotebookZipFile,
    private val widgetInfo: SvgVideoWidgetInfo
) : () -> Unit {
    override fun invoke() {
        addCustomPropertiesEntry()
        val metadataEntryName = addMetadataEntry()
        val htmlRoot = addHtmlWidgetEntries()
        val imageEntryName = "images/${widgetInfo.previewName}"
        val svgXml = makeVideoSvg(context.svgId, metadataEntryName, htmlRoot, imageEntryName)
        val svgElement = svgXml.parseXmlAndImportTo(context.document)
        context.elementAdder(svgElement)
    }

    private fun addMetadataEntry(): String {
        // Probes metadata(1).xml, metadata(2).xml and so on, taking the first that does not exist;
        // with 1 and 2 present it picks metadata(3).xml.
        val metadataEntry = generateSequence(1) { it + 1 }
            .map { context.zipFile.getEntry("annotationmetadata/metadata($it).xml") }
            .first { !it.exists() }
        metadataEntry.save(
            videoTemplate.getEntry("annotationmetadata/metadata(1).xml").load()
        )
        return metadataEntry.entryName
    }

    private fun addCustomPropertiesEntry() {
        val customPropertiesEntryName = "annotationmetadata/${context.svgId}.xml"
        // Loads the template annotation, overwrites the text of four named properties and saves
        // the result under the SVG id. The video id is JSON-unescaped before going into the embed
        // and preview URLs, which are then JSON-escaped whole.
        val entryContent = videoTemplate.getEntry("annotationmetadata/annotation.F8D68NSFVA7KP7SQC78F91NOJ.xml")
            .load()
            .parseXml()
            .replaceCustomProperty("widget:id", widgetInfo.videoWidgetId)
            .replaceCustomProperty("widget:title", widgetInfo.videoTitle)
            .replaceCustomProperty(
                "widget:player",
                """<iframe width="480" height="270" src="//www.youtube.com/embed/${widgetInfo.videoWidgetId.unescapeJsonString()}" frameborder="0" allow="accelerometer; autoplay; encrypted-media; gyroscope; picture-in-picture" allowfullscreen></iframe>"""
                    .joinTrimmedLines().escapeJsonString()
            )
            .replaceCustomProperty(
                "widget:preview",
                "https://i.ytimg.com/vi/${widgetInfo.videoWidgetId.unescapeJsonString()}/hqdefault.jpg".escapeJsonString()
            )
            .composeXml()
        context.zipFile.getEntry(customPropertiesEntryName).save(entryContent)
    }

    private fun Document.replaceCustomProperty(propertyName: String, content: String) = apply {
        findElement("//property[@name=\"$propertyName\"]").textContent = content
    }

    private fun addHtmlWidgetEntries(): String {
        val htmlRoot = generateSequence(1) { it + 1 }
            .map { "html/widget$it" }
            .first { !context.zipFile.getEntry("$it/index.html").exists() }
        videoTemplate.listEntryNames().forEach {
            if (it.startsWith("html/widget/")) {
                val content = videoTemplate.getEntry(it).load()
                // Only the first prefix is rewritten, so html/widget/a.js becomes
                // html/widget2/a.js.
                val targetEntryName = it.replaceFirst("html/widget/", "$htmlRoot/")
                context.zipFile.getEntry(targetEntryName).save(content)
            }
        }
        return htmlRoot
    }

    private fun makeVideoSvg(svgId: String, metadataEntryName: String, htmlRoot: String, imageEntryName: String): String {
        // The group's xlink:href names the html folder and metadatatoken the metadata entry, and
        // the child image references the preview.
        return """<g xmlns:xlink="http://www.w3.org/1999/xlink" IndexFileName="" RotationPoint="(320.000000,244.000000)"
            class="html" height="450.00" metadatatoken="${metadataEntryName}" transform="rotate(0.00,400.00,232.00)" visible="1"
            width="786.00"
            x="7.00" y="7.00"
            xlink:href="${htmlRoot}" xml:id="${svgId}">
            <image xmlns:xlink="http://www.w3.org/1999/xlink" height="450.00" width="786.00" x="7.00"
                y="7.00" xlink:href="${imageEntryName}" />
        </g>"""
    }
}
