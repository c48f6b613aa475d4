/*
 * Parses the manifest once, edits its DOM in place, and writes the whole document back after each
 * page add or delete. A group is found by index through its item, the item's identifierref and the
 * matching resource. A page is then found by index among that resource's .svg file elements.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.notebook

import com.norletor.iqplayer.notebook.adapter.ImsManifestEditor
import com.norletor.iqplayer.util.io.childElements
import com.norletor.iqplayer.util.io.composeXml
import com.norletor.iqplayer.util.io.findAttributeValues
import com.norletor.iqplayer.util.io.findElement
import com.norletor.iqplayer.util.io.findElements
import com.norletor.iqplayer.util.io.parseXml
import com.norletor.iqplayer.util.io.parseXmlAndImportTo

import org.w3c.dom.Element

/**
 * Edits the notebook's imsmanifest.xml: the "pagegroups" organization holds an item a page
 * group, and the resource it refers to holds a file element a page, in page order.
 */
internal class ImsManifestEditorImpl(private val manifestEntry: NotebookFileEntry) : ImsManifestEditor {

    private val manifest by lazy { manifestEntry.load().parseXml() }

    private val groupItems: List<Element>
        get() = manifest.findElements("//organization[@id='pagegroups']/item")

    private fun groupResource(groupIndex: Int): Element {
        val resourceId = groupItems[groupIndex].getAttribute("identifierref")
        return manifest.findElement("//resources/resource[@identifier='$resourceId']")
    }

    /**
     * Only .svg hrefs count, so other files in the resource do not shift page indexes.
     */
    private fun pageFiles(groupIndex: Int): List<Element> =
        groupResource(groupIndex).childElements.filter { it.getAttribute("href").endsWith(".svg") }

    override fun getPageResourceName(sortedGroupIndex: Int, sortedPageIndex: Int): String =
        pageFiles(sortedGroupIndex)[sortedPageIndex].getAttribute("href")

    override fun addNewPageAndGetName(sortedGroupIndex: Int, sortedPageIndex: Int): String {
        // Adds a single group, which is enough for an index equal to the current group count.
        if (sortedGroupIndex >= groupItems.size) addGroup()
        val usedNumbers = manifest.findAttributeValues("//resources/resource/file/@href")
            .mapNotNull { Regex("page(\\d+)\\.svg").matchEntire(it)?.groupValues?.get(1)?.toInt() }
        // Numbers come from every resource. With page0.svg and page3.svg in use, the new name is
        // page4.svg; with none in use, it is page0.svg.
        val name = "page${(usedNumbers.maxOrNull() ?: -1) + 1}.svg"
        val resource = groupResource(sortedGroupIndex)
        val file = "<file href=\"$name\" />".parseXmlAndImportTo(manifest)
        // An index past the last page gives null, and insertBefore with null appends the file at
        // the end.
        resource.insertBefore(file, pageFiles(sortedGroupIndex).getOrNull(sortedPageIndex))
        // The resource's href follows its first page.
        if (sortedPageIndex == 0) resource.setAttribute("href", name)
        save()
        return name
    }

    override fun deletePageAndGetName(sortedGroupIndex: Int, sortedPageIndex: Int): String {
        val resource = groupResource(sortedGroupIndex)
        val file = pageFiles(sortedGroupIndex)[sortedPageIndex]
        val name = file.getAttribute("href")
        resource.removeChild(file)
        // If the group is left empty, the href keeps the removed name.
        pageFiles(sortedGroupIndex).firstOrNull()?.let { resource.setAttribute("href", it.getAttribute("href")) }
        save()
        return name
    }

    private fun addGroup() {
        // With two groups, the new names are group2 and group2_pages. The item's identifierref
        // names the resource, so groupResource finds it.
        val index = groupItems.size
        manifest.findElement("//organization[@id='pagegroups']").appendChild(
            "<item identifier=\"group$index\" identifierref=\"group${index}_pages\"><title></title></item>"
                .parseXmlAndImportTo(manifest)
        )
        manifest.findElement("//resources").appendChild(
            "<resource identifier=\"group${index}_pages\" type=\"webcontent\" adlcp:scormType=\"asset\" />"
                .parseXmlAndImportTo(manifest)
        )
    }

    private fun save() = manifestEntry.save(manifest.composeXml())
}
