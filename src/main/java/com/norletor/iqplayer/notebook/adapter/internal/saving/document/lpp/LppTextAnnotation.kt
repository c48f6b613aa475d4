/*
 * Builds a text annotation from the XML string in structure.xmlContent. Its points run from the
 * origin to the root element's editwidth and editheight, parsed once at construction.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp

import com.norletor.iqplayer.util.io.parseXml
import com.norletor.iqplayer.util.math.SimplePoint
import org.w3c.dom.Element

internal class LppTextAnnotation(data: LppAnnotationData, ancestors: List<LppAnnotation>) : LppAnnotation(data, ancestors) {

    /**
     * Declared before text, since Kotlin runs property initializers in declaration order.
     */
    private val structure = required(data::structure)

    val text = required(structure::xmlContent)

    override val points = text.parseXmlToSimplePoints()
}

// Bounds of the text area: origin and the edit width/height of the root element
private fun String.parseXmlToSimplePoints() = parseXml().let { document ->
    listOf(
        SimplePoint(0.0, 0.0),
        SimplePoint(document.documentElement.asDouble("editwidth", 0.0), document.documentElement.asDouble("editheight", 0.0))
    )
}

/**
 * A missing or non-numeric attribute gives the default, e.g. editwidth="abc" gives 0.0.
 */
private fun Element.asDouble(attribute: String, defaultValue: Double) = getAttributeNode(attribute)?.value?.toDoubleOrNull() ?: defaultValue
