/*
 * Saves group annotations as <g> elements and rebuilds their children in annotation order.
 * updateSvgGroup sets common properties and writes the rotation to xbk_transform. It then indexes
 * the current children by xml:id, empties the group and appends one element per child annotation
 * through the SvgAnnotationWriter.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.notebook

import com.norletor.iqplayer.notebook.adapter.SvgAnnotation
import com.norletor.iqplayer.notebook.adapter.id
import com.norletor.iqplayer.util.io.childElements
import com.norletor.iqplayer.util.io.importAndAppendChild
import com.norletor.iqplayer.util.io.parseXml
import com.norletor.iqplayer.util.io.removeChildElements
import javax.xml.xpath.XPathExpressionException
import org.w3c.dom.Element

@Throws(InterruptedException::class, XPathExpressionException::class)
internal fun createSvgGroup(annotation: SvgAnnotation.SvgGroup, writer: SvgAnnotationWriter): Element
{
    val template = """<g class="group" xbk_transform="rotate(0.00,162.66,81.39)" xml:id="${annotation.common.id}" />"""
    val element = parseXml(template).documentElement
    updateSvgGroup(annotation, element, writer)
    return element
}

@Throws(InterruptedException::class, XPathExpressionException::class)
internal fun updateSvgGroup(annotation: SvgAnnotation.SvgGroup, existing: Element, writer: SvgAnnotationWriter): Unit
{
    existing.updateCommonProperties(annotation.common)
    existing.updateRotation(annotation.rotation, "xbk_transform")

    // The index is built before removal, so matching elements survive the clearing and are reused
    // together with any attributes and content the writer leaves untouched.
    val existingChildElements: Map<String, Element> = existing.childElementsToMapBySvgId()

    existing.removeChildElements()

    // Reuse child elements whose id matches an annotation; create the rest.
    for (childAnnotation in annotation.children)
    {
        val existingElement = existingChildElements[childAnnotation.id]
        if (existingElement != null)
        {
            writer.update(childAnnotation, existingElement)
            // appendChild places the node last, so reused children follow the order of
            // annotation.children.
            existing.appendChild(existingElement)
        }
        else
        {
            // Created elements come from their own parsed document, as the create functions here
            // show, so they are imported rather than appended directly.
            val newChildElement = writer.create(childAnnotation)
            existing.importAndAppendChild(newChildElement)
        }
    }
}

/**
 * Children without an xml:id are left out, and when ids are duplicated the later child wins.
 */
private fun Element.childElementsToMapBySvgId(): Map<String, Element>
{
    val result = mutableMapOf<String, Element>()
    for (child in this.childElements)
    {
        val elementId = child.getSvgId()
        if (elementId != null)
        {
            result[elementId] = child
        }
    }
    return result.toMap()
}

private fun Element.getSvgId(): String? = this.getAttributeNode("xml:id")?.value
