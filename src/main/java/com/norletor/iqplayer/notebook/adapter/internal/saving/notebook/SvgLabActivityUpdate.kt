/*
 * Builds and refreshes the SVG group for a lab activity annotation inside a notebook zip.
 * createSvgLabActivity copies template content into the zip: a per-annotation custom properties
 * XML, a numbered metadata file, a numbered player directory and a numbered thumbnail image. It
 * then writes the names it picked into a fixed SVG fragment, parses the fragment and passes the
 * element to updateSvgLabActivity. That update sets the geometry and, when a collaborative state
 * is present, rewrites it in the per-annotation XML, so that entry has to exist before the update
 * runs. Each numbered name is found by counting up from 1 to the first unused entry.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.notebook

import com.norletor.iqplayer.notebook.adapter.SvgAnnotation
import com.norletor.iqplayer.util.io.composeXml
import com.norletor.iqplayer.util.io.findElement
import com.norletor.iqplayer.util.io.parseXml
import com.norletor.iqplayer.util.io.parseXmlAndImportTo
import com.norletor.iqplayer.util.io.tryFindElement
import com.norletor.iqplayer.util.json.escapeJsonString
import com.norletor.iqplayer.util.string.joinTrimmedLines

import org.w3c.dom.Document
import org.w3c.dom.Element

internal fun createSvgLabActivity(
    annotation: SvgAnnotation.SvgLabActivity,
    zip: NotebookZipFile,
    template: NotebookZipFile,
): Element {
    // This runs first because updateSvgLabActivity, called at the end, loads this same entry
    // whenever the collaborative state is non-null.
    addCustomPropertiesEntry(annotation, zip, template)
    val metadataFileName = addMetadataEntry(zip, template)
    val htmlIndexFileName = addHtmlPlayerEntries(zip, template)
    val thumbnailFileName = addImageEntry(zip, template)
    val xml = makeLabSvg(annotation.common.id, metadataFileName, htmlIndexFileName, thumbnailFileName)
    val svg = parseXml(xml).documentElement
    updateSvgLabActivity(annotation, svg, zip)
    return svg
}

internal fun updateSvgLabActivity(
    annotation: SvgAnnotation.SvgLabActivity,
    element: Element,
    zip: NotebookZipFile,
) {
    element.updateCommonProperties(annotation.common)
    element.updateRotation(annotation.rotation)
    element.setAttribute("x", annotation.x.prec2)
    element.setAttribute("y", annotation.y.prec2)
    element.setAttribute("width", annotation.width.prec2)
    element.setAttribute("height", annotation.height.prec2)
    
    // When the state is null, the stored XML is left unchanged; on creation it already holds the
    // escaped "{}".
    annotation.activityCollaborativeState?.let {
        val metaFile = zip.getEntry("annotationmetadata/${annotation.common.id}.xml")
        metaFile.save(
            parseXml(metaFile.load())
                .replaceCustomProperty("com.norletor.lab:activityCollaborativeState", it.escapeJsonString())
                .composeXml()
        )
    }
}

/** Replaces or creates a customProperty property.
    Returns the changed document. */
private fun Document.replaceCustomProperty(propertyName: String, content: String): Document {
    // A missing property gives null, and the new element is appended at the end of
    // /customProperties; an existing one is replaced in place and keeps its position.
    val oldProperty = tryFindElement("//property[@name=\"" + propertyName + "\"]")
    // The element is imported into this document so that it can be inserted here, and setting
    // textContent stores the escaped JSON as text rather than parsing it as markup.
    val newProperty = parseXmlAndImportTo(
        """
            <property name="$propertyName"></property>
        """.joinTrimmedLines(),
        this
    ).apply { textContent = content }
    val customProperties = findElement("/customProperties")
    if (oldProperty == null) customProperties.appendChild(newProperty)
    else customProperties.replaceChild(newProperty, oldProperty)
    return this
}


/**
 * Example: if metadata(1).xml and metadata(2).xml exist, the search stops at 3, copies the
 * template's metadata(1).xml content into it and returns the name of that entry.
 */
private fun addMetadataEntry(zip: NotebookZipFile, template: NotebookZipFile): String {
    return generateSequence(1) { it + 1 }.map { zip.getEntry("annotationmetadata/metadata($it).xml") }
        .first { !it.exists() }
        .also { it.save(template.getEntry("annotationmetadata/metadata(1).xml").load()) }
        .entryName
}

private fun addCustomPropertiesEntry(
    annotation: SvgAnnotation.SvgLabActivity,
    zip: NotebookZipFile,
    template: NotebookZipFile
) {
    val zipEntry = zip.getEntry("annotationmetadata/${annotation.common.id}.xml")
    // Both properties are set on a copy of the template's annotation XML, and a missing
    // collaborative state is stored as "{}".
    val document = parseXml(template.getEntry("annotationmetadata/annotation.5R3O16AIB96A5CB8MURQBDBMV.xml").load())
        .replaceCustomProperty(
            "com.norletor.lab:activityJSON",
            annotation.activityJson.escapeJsonString()
        )
        .replaceCustomProperty(
            "com.norletor.lab:activityCollaborativeState",
            (annotation.activityCollaborativeState ?: "{}").escapeJsonString()
        )
    zipEntry.save(document.composeXml())
}

private fun addHtmlPlayerEntries(zip: NotebookZipFile, template: NotebookZipFile): String {
    // A directory counts as taken when its index.html exists, so if html/player1/index.html is
    // present the result is html/player2.
    val playerDirectory = generateSequence(1) { it + 1 }
        .map { "html/player$it" }
        .first { !zip.getEntry("$it/index.html").exists() }
    // Every template entry under html/player/ is copied with its relative path kept, so
    // "html/player/index.html" becomes "html/player2/index.html".
    for (templateName in template.listEntryNames()) {
        if (templateName.startsWith("html/player/")) {
            val templateContent = template.getEntry(templateName).load()
            zip.getEntry(templateName.replaceFirst("html/player/", "$playerDirectory/")).save(templateContent)
        }
    }
    // The directory path is returned, not the index file, and it becomes the group's xlink:href.
    return playerDirectory
}

private fun addImageEntry(zip: NotebookZipFile, template: NotebookZipFile): String {
    // This uses the same numbering search as the metadata entry, but copies the image as binary
    // data.
    return generateSequence(1) { it + 1 }.map { zip.getEntry("images/internetBrowser($it).jpg") }
        .first { !it.exists() }
        .also { it.saveBinary(template.getEntry("images/internetBrowser(1).jpg").loadBinary()) }
        .entryName
}

/**
 * x, y, width and height on the outer g are overwritten by updateSvgLabActivity; the inner image's
 * attributes are not changed by the code here.
 */
private fun makeLabSvg(
    svgId: String,
    metadataFileName: String,
    htmlIndexFileName: String,
    thumbnailFileName: String
): String =
    """<g xmlns:xlink="http://www.w3.org/1999/xlink" IndexFileName="" RotationPoint="(320.000000,244.000000)"
            class="html" height="450.00" metadatatoken="$metadataFileName" transform="rotate(0.00,400.00,232.00)" visible="1"
            width="786.00"
            x="7.00" y="7.00"
            xlink:href="$htmlIndexFileName" xml:id="$svgId">
            <image xmlns:xlink="http://www.w3.org/1999/xlink" height="450.00" width="786.00" x="7.00"
                y="7.00" xlink:href="$thumbnailFileName" />
        </g>"""
