/*
 * Exercises the XML helpers on a small SVG page: parsing a string, XPath lookups that return an
 * element or null, lists of child and descendant elements, importing a parsed fragment into
 * another document, and composing the document back to text. The second test parses a document
 * whose DTD declares an external entity naming a temporary file, and checks that the file's text
 * does not appear in the parsed title.
 */
package com.norletor.iqplayer.util.io

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class XmlExtensionsTest {

    @get:Rule
    val temp = TemporaryFolder()

    private val page = """
        <svg xmlns="http://www.w3.org/2000/svg" width="1024" height="768">
          <title>Page 1</title>
          <g class="foreground">
            <ellipse xml:id="annotation1" cx="61.59" cy="63.27" rx="35.56" ry="35.56"/>
            <g xml:id="group1"><path xml:id="path1" d="M0 0 L10 10"/></g>
          </g>
        </svg>
    """.trimIndent()

    @Test
    fun svgPageIsReadAndEditedAsTheNotebookEditorDoes() {
        val svgDoc = page.parseXml()

        val foreground = svgDoc.tryFindElement("//g[@class='foreground']")!!
        // childElements lists only direct element children, so path1, which sits inside group1, is
        // not in the list.
        assertEquals(listOf("annotation1", "group1"), foreground.childElements.map { it.getAttribute("xml:id") })
        // The XPath asks for @id, yet all three elements carry only xml:id. The expected list
        // shows that they match, descendants included, in document order.
        assertEquals(
            listOf("annotation1", "group1", "path1"),
            foreground.findElements("descendant-or-self::*[@id]").map { it.getAttribute("xml:id") }
        )
        assertEquals("Page 1", tryFindElement(svgDoc.documentElement, "title")!!.textContent)

        val ellipse = parseXml("""<ellipse xml:id="annotation2" cx="1.00"/>""").documentElement
        assertEquals("annotation2", ellipse.getAttribute("xml:id"))
        // parseXmlAndImportTo parses the fragment and imports it into svgDoc so it can be appended
        // there. The ellipse above stays in its own document and is never appended.
        foreground.appendChild(parseXmlAndImportTo("""<path xml:id="annotation3"/>""", svgDoc))

        // Composing to text and parsing again checks that the appended element survives the round
        // trip.
        val saved = svgDoc.composeXml().parseXml()
        assertEquals(
            listOf("annotation1", "group1", "annotation3"),
            saved.findElement("//g[@class='foreground']").childElements.map { it.getAttribute("xml:id") }
        )
        // tryFindElement gives null where nothing matches, while findElement is used only where a
        // match must exist.
        assertNull(saved.tryFindElement("//g[@class='background']"))
    }

    @Test
    fun externalEntitiesAreNotResolved() {
        val secret = temp.newFile("secret.txt").apply { writeText("SECRET") }
        // The title's whole content is the entity reference &x;, which names the file by its URI.
        val xml = """<!DOCTYPE svg [<!ENTITY x SYSTEM "${secret.toURI()}">]><svg><title>&x;</title></svg>"""

        val title = parseXml(xml).documentElement.textContent

        assertFalse(title.contains("SECRET"))
    }
}
