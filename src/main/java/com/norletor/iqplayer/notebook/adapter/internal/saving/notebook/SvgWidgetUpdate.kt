/*
 * Builds and refreshes the SVG group for a cdc add-on widget. createSvgAddOn copies the widget's
 * source folder into the zip, claims a numbered metadata entry, and parses a fixed SVG snippet
 * that carries both results. It then hands the snippet to updateSvgAddOn, which stores the
 * annotation's persist data in the zip before setting id, rotation and geometry on the group and
 * its image.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.notebook

import com.norletor.iqplayer.notebook.adapter.SvgAnnotation
import com.norletor.iqplayer.notebook.adapter.SvgCdcId
import com.norletor.iqplayer.notebook.adapter.internal.saving.document.svg.SvgMissingCdcSource
import com.norletor.iqplayer.util.io.parseXml
import com.norletor.iqplayer.util.io.tryFindElement
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.w3c.dom.Element

internal fun createSvgAddOn(annotation: SvgAnnotation.SvgAddOn, zip: NotebookZipFile): Element {
    // This check runs first, so a missing source throws before any metadata entry is written.
    val widgetVersion = addCdcSource(annotation.cdcId, zip) ?: throw SvgMissingCdcSource(annotation.cdcId.type, annotation.cdcId.version)
    val metadataEntryName = addMetadataEntry(zip)
    // cdc_version comes from the copied widget.json, not from cdcId.version, and the image href
    // stays PLACEHOLDER unless the annotation has an imageName.
    val containerSvg = """<g xmlns:xlink="http://www.w3.org/1999/xlink"
                xml:id="${annotation.common.id}"
                transform="rotate(0.00,400.00,232.00)"
                RotationPoint="(320.000000,244.000000)"
                class="cdc" 
                metadatatoken="$metadataEntryName"  
                visible="1"
                height="450.00"
                width="786.00"
                x="7.00" y="7.00"
                cdc_type="${annotation.cdcId.type}" 
                cdc_version="$widgetVersion">
                <image 
                    xmlns:xlink="http://www.w3.org/1999/xlink"
                    xlink:href="PLACEHOLDER"
                    height="450.00" 
                    width="786.00" 
                    x="7.00" y="7.00" />
            </g>"""
    val document = parseXml(containerSvg)
    val element = document.documentElement
    updateSvgAddOn(annotation, element, zip)
    return element
}

internal fun updateSvgAddOn(annotation: SvgAnnotation.SvgAddOn, element: Element, zip: NotebookZipFile) {
    element.updateCommonProperties(annotation.common)
    element.updateRotation(annotation.rotation)
    zip.updatePersistData(element, annotation.persist)
    element.setAttribute("x", annotation.x.prec2)
    element.setAttribute("y", annotation.y.prec2)
    element.setAttribute("width", annotation.width.prec2)
    element.setAttribute("height", annotation.height.prec2)
    tryFindElement(element, "image")?.let {
        it.setAttribute("x", annotation.x.prec2)
        it.setAttribute("y", annotation.y.prec2)
        it.setAttribute("width", annotation.width.prec2)
        it.setAttribute("height", annotation.height.prec2)
        annotation.imageName?.let { name ->
            it.setAttribute("xlink:href", "images/$name")
        }
    }
}

private fun addCdcSource(cdcId: SvgCdcId, file: NotebookZipFile): String? {
    val cdcWidgetDir = file.fileHelper.getCdcSourceOrNull(cdcId.type, cdcId.version)
    return if (cdcWidgetDir != null) {
        // widget.json must be a JSON object with a widgetVersion field, or getValue throws; that
        // version names the target folder cdc/widgets/<type>/<widgetVersion>.
        val widgetJson = file.fileHelper.readFile("$cdcWidgetDir/widget.json").decodeToString()
        val widgetVersion = Json.parseToJsonElement(widgetJson).jsonObject.getValue("widgetVersion").jsonPrimitive.content
        file.zipHelper.insertEntries("cdc/widgets/${cdcId.type}/${widgetVersion}", cdcWidgetDir)
        widgetVersion
    } else {
        null
    }
}

/**
 * Uses the same lowest-free-index search as the video code, but the new entry's content comes from
 * insertMetadata rather than a template.
 */
private fun addMetadataEntry(file: NotebookZipFile) =
    generateSequence(1) { it + 1 }
        .map { file.getEntry("annotationmetadata/metadata($it).xml") }
        .first { !it.exists() }
        .also { it.insertMetadata() }
        .entryName

/**
 * The element's xml:id keys the data: cdc elements always get store.json written, while other
 * elements only overwrite a persist.json that already exists under their xlink:href folder.
 */
private fun NotebookZipFile.updatePersistData(element: Element, persist: String) {
    val widgetKey = element.getAttribute("xml:id")
    if (element.getAttribute("class") == "cdc") {
        getEntry("cdc/annotationdata/$widgetKey/store.json").save(persist)
    } else {
        val htmlPath = element.getAttribute("xlink:href")
        val persistDataEntry = getEntry("$htmlPath/_nb/$widgetKey/persist.json")
        if (persistDataEntry.exists()) persistDataEntry.save(persist)
    }
}
