/*
 * Inserts a lab activity widget into a notebook: copies its supporting files from a template
 * notebook archive into the target archive, then adds an SVG group that points at the copies.
 * Invocation first writes a custom-properties entry named after the SVG id, which holds the
 * widget's activity JSON and collaborative state. It then copies the template metadata, the html
 * player directory and an image into the first free numbered slots of the target archive. The
 * group markup is built last because it needs the entry names those copies return, and it is
 * handed to the context's element adder.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.notebook

import com.norletor.iqplayer.notebook.adapter.SvgLabWidgetInfo
import com.norletor.iqplayer.util.io.composeXml
import com.norletor.iqplayer.util.io.findElement
import com.norletor.iqplayer.util.io.parseXml
import com.norletor.iqplayer.util.io.parseXmlAndImportTo
import com.norletor.iqplayer.util.json.escapeJsonString
import com.norletor.iqplayer.util.string.joinTrimmedLines
import org.w3c.dom.Document
import org.w3c.dom.Element

/**
 * Used as a function object; each call copies the files again into new numbered slots and adds
 * another element.
 */
internal class SvgLabActivityAddition(
    private val context: SvgAdditionContext,
    private val labActivityTemplate: NotebookZipFile,
    widgetInfo: SvgLabWidgetInfo
) : () -> Unit {
    private val activityJson = widgetInfo.activityJson
    /**
     * May be null; the stored property then falls back to "{}", the same as in the collaborative
     * state update.
     */
    private val collaborativeState = widgetInfo.activityCollaborativeState

    override fun invoke() {
        addCustomPropertiesEntry()
        val metadataEntry = addMetadataEntry()
        val htmlPlayerEntry = addHtmlPlayerEntries()
        val imageEntry = addImageEntry()
        val elementToBeAdded = makeLabSvg(context.svgId, metadataEntry, htmlPlayerEntry, imageEntry).parseXmlAndImportTo(context.document)

        context.elementAdder(elementToBeAdded)
    }

    // Copies the template metadata into the first free "metadata(n).xml" entry
    private fun addMetadataEntry(): String =
        generateSequence(1) { it + 1 }
            .map { context.zipFile.getEntry("annotationmetadata/metadata($it).xml") }
            .first { !it.exists() }
            .apply {
                // The lazy sequence stops probing at the first missing entry: if metadata(1).xml
                // and metadata(2).xml exist, the template's metadata(1).xml is written to
                // metadata(3).xml, and that name becomes the group's metadatatoken.
                save(labActivityTemplate.getEntry("annotationmetadata/metadata(1).xml").load())
            }.entryName

    private fun addCustomPropertiesEntry() {
        // This is the same entry path that SvgLabActivityCollaborativeStateUpdate later rewrites,
        // so both must agree on it.
        context.zipFile.getEntry("annotationmetadata/${context.svgId}.xml")
            .save(
                parseXml(
                    labActivityTemplate.getEntry("annotationmetadata/annotation.5R3O16AIB96A5CB8MURQBDBMV.xml").load()
                ).replaceCustomProperty("com.norletor.lab:activityJSON", activityJson.escapeJsonString())
                    .replaceCustomProperty(
                        "com.norletor.lab:activityCollaborativeState",
                        (collaborativeState ?: "{}").escapeJsonString()
                    )
                    .composeXml()
            )
    }

    private fun Document.replaceCustomProperty(propertyName: String, content: String): Document {
        // Uses findElement with no fallback, so the template is expected to contain both
        // properties, unlike the update class, which appends a missing one.
        val propertyElement = findElement("""//property[@name="$propertyName"]""")
        val newPropertyElement = """
            <property name="$propertyName"></property>
        """.joinTrimmedLines().parseXmlAndImportTo(this).apply { textContent = content }
        // replaceChild needs the matched property to be a direct child of the root
        // customProperties element, although the XPath matches at any depth.
        customProperties.replaceChild(newPropertyElement, propertyElement)

        return this
    }

    private val Document.customProperties: Element
        get() = findElement("/customProperties")

    private fun addHtmlPlayerEntries(): String {
        // A slot counts as taken when its index.html exists: if html/player1/index.html is
        // present, the result is html/player2.
        val playerDirName = generateSequence(1) { it + 1 }
            .map { "html/player$it" }
            .first { !context.zipFile.getEntry("$it/index.html").exists() }

        labActivityTemplate.listEntryNames().forEach { entryName ->
            if (entryName.startsWith("html/player/")) {
                labActivityTemplate.getEntry(entryName)
                    .load()
                    .let {
                        // Only the first prefix is rewritten, so html/player/js/a.js becomes
                        // html/player2/js/a.js with the subpath kept.
                        val newEntryName = entryName.replaceFirst("html/player/", "$playerDirName/")
                        context.zipFile.getEntry(newEntryName).save(it)
                    }
            }
        }

        return playerDirName
    }

    /**
     * Uses the same free-slot probing as the metadata entry, but copies the bytes unchanged with
     * the binary load and save.
     */
    private fun addImageEntry() =
        generateSequence(1) { it + 1 }
            .map { context.zipFile.getEntry("images/internetBrowser($it).jpg") }
            .first { !it.exists() }
            .apply { saveBinary(labActivityTemplate.getEntry("images/internetBrowser(1).jpg").loadBinary()) }
            .entryName


    /**
     * Size and position are fixed at 786 by 450 at (7,7); the inner image uses the same box, and
     * xlink:href points at the copied player directory.
     */
    private fun makeLabSvg(svgId: String, metadataEntryName: String, htmlPlayerEntryName: String, imageEntryName: String) =
        """<g xmlns:xlink="http://www.w3.org/1999/xlink" IndexFileName="" RotationPoint="(320.000000,244.000000)"
            class="html" height="450.00" metadatatoken="$metadataEntryName" transform="rotate(0.00,400.00,232.00)" visible="1"
            width="786.00"
            x="7.00" y="7.00"
            xlink:href="$htmlPlayerEntryName" xml:id="$svgId">
            <image xmlns:xlink="http://www.w3.org/1999/xlink" height="450.00" width="786.00" x="7.00"
                y="7.00" xlink:href="$imageEntryName" />
        </g>"""
}
