/*
 * Parses XML strings into DOM documents and serializes them back, and adds XPath lookups, fragment
 * insertion and child-element helpers for those documents. All XPath helpers share one
 * module-level XPath object and evaluate the path relative to the node they extend. Inserted or
 * appended fragments are parsed on their own and then imported into the target node's document
 * before they are attached. NodeList results are copied into Kotlin lists, so callers never hold
 * live DOM lists.
 */
package com.norletor.iqplayer.util.io

import java.io.ByteArrayInputStream
import java.io.StringWriter
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.transform.TransformerFactory
import javax.xml.transform.dom.DOMSource
import javax.xml.transform.stream.StreamResult
import javax.xml.xpath.XPathConstants
import javax.xml.xpath.XPathExpressionException
import javax.xml.xpath.XPathFactory
import org.w3c.dom.Attr
import org.w3c.dom.Document
import org.w3c.dom.Element
import org.w3c.dom.Node
import org.w3c.dom.NodeList

/**
 * Utility extension functions for XML parsing
 * */

fun String.parseXml(): Document {
    val factory = DocumentBuilderFactory.newInstance()
    // External general and parameter entities and external DTD loading are switched off, so the
    // parser reads only the given string.
    factory.setFeature("http://xml.org/sax/features/external-general-entities", false)
    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
    factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false)
    factory.isXIncludeAware = false
    val builder = factory.newDocumentBuilder()
    return builder.parse(ByteArrayInputStream(this.toByteArray()))
}

/**
 * Without its own JVM name, this function would clash with the extension above, which also
 * compiles to a static parseXml(String).
 */
@JvmName("parseXmlOf")
fun parseXml(xml: String): Document = xml.parseXml()

fun Document.composeXml(): String {
    // A transformer made without a stylesheet does an identity copy of the DOM into the writer.
    val transformer = TransformerFactory.newInstance().newTransformer()
    val writer = StringWriter()
    transformer.transform(DOMSource(this), StreamResult(writer))
    return writer.toString()
}

// Shared XPath instance reused by all lookups in this file.
private val xPath = XPathFactory.newInstance().newXPath()

fun Node.findAttributeValue(path: String) = xPath.evaluate(path, this)

fun Node.findAttributeValues(path: String): List<String> {
    val nodes = xPath.evaluate(path, this, XPathConstants.NODESET) as NodeList?
    return nodes.toListOrEmpty().map { it.nodeValue }
}

@Throws(XPathExpressionException::class)
fun Node.listAttributeValues(path: String): List<String> {
    // Unlike findAttributeValues, this reads textContent, so matched elements give their text
    // instead of null.
    val nodes = xPath.evaluate(path, this, XPathConstants.NODESET) as NodeList? ?: return emptyList()
    return (0 until nodes.length).map { idx -> nodes.item(idx).textContent }
}

@Throws(XPathExpressionException::class)
fun Node.findAttributes(path: String): List<Attr> {
    val nodes = xPath.evaluate(path, this, XPathConstants.NODESET) as NodeList? ?: return emptyList()
    // Throws ClassCastException if the path selects anything other than attributes.
    return nodes.toList().map { it as Attr }
}

fun Node.findElement(path: String): Element {
    // Throws NullPointerException when no node matches.
    return tryFindElement(path)!!
}

fun Node.findElements(path: String): List<Element> {
    val nodes = xPath.evaluate(path, this, XPathConstants.NODESET) as NodeList?
    return nodes.toElementList()
}

fun Node.tryFindElement(path: String): Element? {
    // NODE gives the first match in document order, or null; if that first match is not an
    // Element, the cast throws.
    return xPath.evaluate(path, this, XPathConstants.NODE) as Element?
}

@JvmName("tryFindElementIn")
fun tryFindElement(node: Node, path: String): Element? = node.tryFindElement(path)

fun Node.insertBefore(xml: String, node: Node) {
    // The parsed fragment belongs to a new document, so it must be imported into this node's
    // document before it can be inserted.
    insertBefore(xml.parseXmlAndImportTo(ownerDocument), node)
}

fun Node.appendChild(xml: String) {
    appendChild(xml.parseXmlAndImportTo(ownerDocument))
}

fun String.parseXmlAndImportTo(document: Document): Element =
        document.importNode(parseXml().documentElement, true) as Element

@JvmName("parseXmlOfAndImportTo")
fun parseXmlAndImportTo(xml: String, document: Document): Element = xml.parseXmlAndImportTo(document)

fun Element.importAndAppendChild(element: Element) {
    // A deep import copies the element and its whole subtree into this document; the argument is
    // left unchanged.
    appendChild(ownerDocument.importNode(element, true))
}

fun Element.forEachChildElement(block: (Element) -> Unit) {
    val nodes = childNodes
    (0 until childNodes.length).forEach { index ->
        val node = nodes.item(index)
        // Text, comment and other non-element children are skipped.
        if (node is Element) block(node)
    }
}

fun Element.removeChildElements() {
    // childNodes is live, so iterate over a snapshot while removing
    childNodes.toList().forEach {
        if (it is Element) {
            removeChild(it)
        }
    }
}

val Element.childElements: List<Element>
    get() = childNodes.toList().filterIsInstance<Element>()

private fun NodeList?.toElementList(): List<Element> = toListOrEmpty().filterIsInstance<Element>()

fun NodeList.toList(): List<Node> {
    return toListOrEmpty()
}

fun NodeList?.toListOrEmpty(): List<Node> {
    // A null list gives an empty list; otherwise the items are copied, so later DOM changes do not
    // alter the result.
    return if (this == null) {
        emptyList()
    } else {
        val list = arrayListOf<Node>()
        for (i in 0 until length) {
            list.add(item(i))
        }
        list
    }
}

/**
 * Each entity is decoded before its character is encoded, so text already escaped is not escaped
 * twice: "a &amp; b" becomes "a & b", then "a &amp; b" again.
 */
fun escapeSpecialCharacters(title: String): String {
    // Ampersands are escaped first, so ones added later, as when "<" becomes "&lt;", are not
    // turned into "&amp;lt;".
    return title
            .replace("&amp;", "&")
            .replace("&", "&amp;")
            .replace("&lt;", "<")
            .replace("<", "&lt;")
            .replace("&gt;", ">")
            .replace(">", "&gt;")
            .replace("&apos;", "'")
            .replace("'", "&apos;")
            .replace("&quot;", "\"")
            .replace("\"", "&quot;")
}
