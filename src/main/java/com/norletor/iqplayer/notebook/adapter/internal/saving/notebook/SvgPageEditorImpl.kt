/*
 * Edits one notebook page stored as SVG XML in a zip entry. The first access to the private data
 * getters loads and parses the entry, finds or creates the foreground group, and caches foreground
 * annotation elements by xml:id. Each update method changes the DOM through a small update object
 * or SvgAnnotationWriter and then calls requestSave. requestSave marks the page dirty and
 * schedules a delayed save unless saving is paused. After close the parsed data is dropped, and
 * the data getters throw IllegalStateException. createEmptyPage writes a new page file directly
 * and never touches that DOM.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.notebook

import com.norletor.bindings.cwbdocument.NotebookIdGenerator
import com.norletor.bindings.cwbdocument.UuidProvider
import com.norletor.iqplayer.notebook.adapter.SvgAnnotation
import com.norletor.iqplayer.notebook.adapter.SvgCanvasBounds
import com.norletor.iqplayer.notebook.adapter.SvgColorBackground
import com.norletor.iqplayer.notebook.adapter.SvgImageBackground
import com.norletor.iqplayer.notebook.adapter.SvgPageEditor
import com.norletor.iqplayer.notebook.adapter.SvgPageSize
import com.norletor.iqplayer.notebook.adapter.SvgScreenShade
import com.norletor.iqplayer.notebook.adapter.id
import com.norletor.iqplayer.notebook.adapter.internal.saving.document.svg.SvgAnnotationNotFound
import com.norletor.iqplayer.util.io.composeXml
import com.norletor.iqplayer.util.io.escapeSpecialCharacters
import com.norletor.iqplayer.util.io.findAttributeValues
import com.norletor.iqplayer.util.io.findAttributes
import com.norletor.iqplayer.util.io.findElements
import com.norletor.iqplayer.util.io.childElements
import com.norletor.iqplayer.util.io.parseXml
import com.norletor.iqplayer.util.io.parseXmlAndImportTo
import com.norletor.iqplayer.util.io.tryFindElement
import com.norletor.iqplayer.util.notebook.generateNotebookIdSuffix
import com.norletor.iqplayer.util.string.joinTrimmedLines

import java.util.UUID

import org.w3c.dom.Element

internal class SvgPageEditorImpl(
    private val fileEntry: NotebookFileEntry,
    private val title: String,
    private val labTemplate: NotebookZipFile,
    private val videoTemplate: NotebookZipFile,
    private val uuidProvider: UuidProvider,
    private val notebookIdGenerator: NotebookIdGenerator,
) : SvgPageEditor {

    /**
     * While true, saveIfNeeded returns early, so changes only build up in containsUnsavedUpdates
     * until resumeSaving runs.
     */
    private var isPaused = false

    /**
     * The delayed save lambda clears this just before it composes the XML, so an edit made after
     * that point sets it again.
     */
    var containsUnsavedUpdates = false
        private set

    /**
     * Registers pageId under this entry's name, then saves a minimal 800x600 SVG whose xml:id
     * comes from the generator with the "page." prefix.
     */
    fun createEmptyPage(pageId: UUID) {
        uuidProvider.registerUuidAndNotebookId(pageId, fileEntry.entryName)
        val pageSvg = makePageSvg(notebookIdGenerator.classic("page."))
        fileEntry.save(pageSvg)
    }

    /**
     * The first read builds SvgPageEditorData, which loads and parses the entry; every later read
     * reuses it until close.
     */
    private val data get() = getDataIfNotClosed()
        ?: throw IllegalStateException("SvgPageEditorImpl is closed")
    private val svgDoc get() = data.svgDoc
    private val foreground get() = data.foreground
    private val foregroundAnnotationXmlBySvgId get() = data.foregroundAnnotationXmlBySvgId
    /**
     * The lookup lambda reads the cache through data at call time, so the writer sees elements
     * added after construction.
     */
    private val svgWriter = SvgAnnotationWriter(fileEntry.zipFile, labTemplate, videoTemplate) {
        svgId -> foregroundAnnotationXmlBySvgId[svgId]
    }
    /**
     * Computed once, on the first image background update, so later image backgrounds reuse the
     * same defs id.
     */
    private val backgroundDefsId by lazy { calculateNextDefsId() }
    private var nextDefsId = -1
    private var dataIfNotClosed: SvgPageEditorData? = null
    private var isClosed: Boolean = false

    /**
     * On the first call it scans every id under defs, keeps only the numeric ones and starts from
     * their maximum, or 9999 if there are none. Every call then adds one: ids "3", "10" and "img"
     * give 11 and then 12, while no numeric ids give 10000.
     */
    private fun calculateNextDefsId(): Int {
        nextDefsId = if (nextDefsId < 0) {
            val existingIds = svgDoc.findAttributeValues("//defs//@id")
                .mapNotNull { idValue -> idValue.toIntOrNull() }
            existingIds.maxOrNull() ?: 9999
        } else nextDefsId
        nextDefsId += 1
        return nextDefsId
    }

    private fun saveIfNeeded() {
        if (isPaused) return
        if (!containsUnsavedUpdates) return
        // The XML is composed when the delayed save runs rather than now, so edits made before
        // then are included in the same write.
        fileEntry.saveStringDelayed {
            containsUnsavedUpdates = false
            return@saveStringDelayed svgDoc.composeXml().joinTrimmedLines()
        }
    }

    private fun getDataIfNotClosed(): SvgPageEditorData? {
        if (isClosed) return null
        if (dataIfNotClosed == null) dataIfNotClosed = SvgPageEditorData()
        return dataIfNotClosed
    }

    /**
     * Field order matters: svgDoc must be parsed before foreground is looked up, and the cache is
     * filled in init only after both exist.
     */
    private inner class SvgPageEditorData {
        val svgDoc = fileEntry.load().parseXml()
        val foregroundAnnotationXmlBySvgId = mutableMapOf<String, Element>()
        val foreground: Element = initializeForeground()

        init {
            initializeAnnotationXmlCache()
        }

        /**
         * If the page has no foreground group, one is imported and appended as the root's last
         * child, so later annotation inserts always have a parent.
         */
        private fun initializeForeground(): Element = svgDoc
            .tryFindElement("//g[@class='foreground']")
            ?: "<g class=\"foreground\" />".parseXmlAndImportTo(svgDoc).also { foreground ->
                svgDoc.documentElement.appendChild(foreground)
            }

        /**
         * Caches every element in foreground, including itself, that has both id and xml:id, keyed
         * by xml:id. It skips elements whose direct parent has class textshape, compared
         * case-insensitively.
         */
        private fun initializeAnnotationXmlCache() = foreground
            .findElements("descendant-or-self::*[@id]")
            .filter { element -> element.hasAttribute("xml:id") && element.isNotChildOfTextInShape() }
            .forEach { element -> foregroundAnnotationXmlBySvgId[element.getAttribute("xml:id")] = element }
    }

    override fun pauseSaving() {
        isPaused = true
    }

    /**
     * Only direct element children are listed, in document order. Text nodes and children without
     * xml:id are skipped.
     */
    override fun listForegroundSvgIds(): List<String> {
        val svgIds = mutableListOf<String>()
        val count = foreground.childNodes.length
        val nodeList = foreground.childNodes

        for (i in 0 until count) {
            val node = nodeList.item(i)
            if( node is Element){
                node.getSvgId()?.let {
                    svgIds.add(it)
                }
            }
        }
        return svgIds
    }

    override fun resumeSaving() {
        isPaused = false
        saveIfNeeded()
    }

    override fun updateTitle(title: String) {
        SvgTitleUpdate(svgDoc.documentElement, title)()
        requestSave()
    }

    override fun updateScreenShade(screenShade: SvgScreenShade) {
        ScreenShadeSvgUpdate(svgDoc.documentElement, screenShade)()
        requestSave()
    }

    /**
     * With waitForSave the change is only marked dirty and is written by the next requestSave,
     * resumeSaving or close.
     */
    override fun updateCanvasBounds(canvasBounds: SvgCanvasBounds, waitForSave: Boolean) {
        CanvasBoundsSvgUpdate(svgDoc.documentElement, canvasBounds)()
        if (waitForSave) containsUnsavedUpdates = true else requestSave()
    }

    override fun updateBackground(background: SvgColorBackground) {
        ColorBackgroundSvgUpdate(svgDoc, background)()
        requestSave()
    }

    override fun updateBackground(background: SvgImageBackground) {
        ImageBackgroundSvgUpdate(svgDoc, backgroundDefsId, background)()
        requestSave()
    }

    override fun updatePageSize(pageSize: SvgPageSize, waitForSave: Boolean) {
        SvgPageSizeUpdate(svgDoc.documentElement, pageSize)()
        if (waitForSave != true) {
            requestSave()
        } else containsUnsavedUpdates = true
    }

    /**
     * resumeSaving runs first so pending changes are scheduled before the data is dropped. A
     * second call returns at once.
     */
    override fun close() {
        if (isClosed) return
        resumeSaving()
        isClosed = true
        dataIfNotClosed = null
    }

    private fun requestSave() {
        containsUnsavedUpdates = true
        saveIfNeeded()
    }

    override fun containsForegroundAnnotation(svgId: String): Boolean =
        foreground.findTopLevelForegroundAnnotation(svgId) != null

    /**
     * Deep-copies a direct foreground child and rewrites every id attribute inside the copy. An id
     * with an entry in cwbIdFromSvgId gets that UUID's notebook id with the "annotation." prefix;
     * any other id gets a generated suffix. cloner and locked are removed only from the copy's
     * root. The copy is cached, appended last and saved.
     */
    override fun cloneAnnotation(cloneFromSvgId: String, cwbIdFromSvgId: Map<String, UUID>): String {
        val original = foreground.findTopLevelForegroundAnnotation(cloneFromSvgId)
            ?: throw SvgAnnotationNotFound(cloneFromSvgId)
        val clone = original.cloneNode(true) as Element

        clone.findAttributes("descendant-or-self::*/@id").forEach { attr ->
            val originalId = attr.value
            val newCwbId = cwbIdFromSvgId[originalId]
                ?.let { id -> uuidProvider.getOrCreateNotebookId(id, "annotation.") }
                ?: "annotation.${generateNotebookIdSuffix()}"
            attr.value = newCwbId
        }

        clone.removeAttribute("cloner")
        clone.removeAttribute("locked")
        val clonedSvgId = clone.getAttribute("xml:id")
        foregroundAnnotationXmlBySvgId[clonedSvgId] = clone
        foreground.appendChild(clone)
        requestSave()
        return clonedSvgId
    }

    /**
     * Unknown ids are ignored. The cached element is appended at the end of foreground, and no
     * save is requested.
     */
    override fun restoreAnnotation(svgId: String) {
        val annotation = foregroundAnnotationXmlBySvgId[svgId] ?: return
        foreground.appendChild(annotation)
    }

    /**
     * An existing direct child with this xml:id is moved first and then rewritten in place;
     * otherwise a new element is created at insertionIndex.
     */
    override fun editAnnotation(annotation: SvgAnnotation, insertionIndex: Int) {
        val svgId = annotation.id
        val existing = foreground.findTopLevelForegroundAnnotationWithIndex(svgId)
        if (existing != null){
            updateAnnotationPosition(existing, insertionIndex)
            updateAnnotation(annotation, existing.child)
        }else{
            addAnnotation(annotation, insertionIndex)
        }

        requestSave()
    }

    override fun removeAnnotation(svgId: String) {
        // The element stays cached so that restoreAnnotation can attach it again
        foregroundAnnotationXmlBySvgId[svgId]?.let { deletedNote ->
            deletedNote.parentNode.removeChild(deletedNote)
        }
        requestSave()
    }

    /**
     * Indexes count element children only. The child is removed before the reference is looked up.
     * With elements a, b, c, d, moving a to index 2 removes it to leave b, c, d and inserts it
     * before d, giving b, c, a, d. A negative index is clamped to 0, and an index of count - 1 or
     * more appends.
     */
    private fun updateAnnotationPosition(existing: ChildElement, insertionIndex: Int) {
        if (insertionIndex == existing.index) return
        foreground.removeChild(existing.child)
        if (insertionIndex >= existing.count - 1) {
            foreground.appendChild(existing.child)
        } else {
            val validIndex = insertionIndex.coerceAtLeast(0)
            val elementList = foreground.childElements
            val elementReference = elementList[validIndex]
            foreground.insertBefore(existing.child, elementReference)
        }
    }

    /**
     * Holds the index and the element-child count as they were at lookup time, before any move.
     */
    private data class ChildElement(val child: Element, val index: Int, val count: Int)

    private fun updateAnnotation(
        annotation: SvgAnnotation,
        existing: Element,
    ) = svgWriter.update(annotation, existing)

    /**
     * The writer's element is imported into svgDoc before insertion. insertionIndex is applied to
     * childNodes, which include text nodes. Past the end, item returns null and insertBefore
     * appends.
     */
    private fun addAnnotation(annotation: SvgAnnotation, insertionIndex: Int) {
        val annotationXml = svgWriter.create(annotation)
        val newAnnotationNode = svgDoc.importNode(annotationXml, true) as Element
        foregroundAnnotationXmlBySvgId[annotation.id] = newAnnotationNode
        val nextNode = foreground.childNodes.item(insertionIndex)
        foreground.insertBefore(newAnnotationNode, nextNode)
    }

    /**
     * Only direct children are searched, so nested elements with a matching xml:id are not found.
     */
    private fun Element.findTopLevelForegroundAnnotation(svgId: String): Element? =
        childElements.firstOrNull { element -> element.getSvgId() == svgId }

    private fun Element.findTopLevelForegroundAnnotationWithIndex(svgId: String): ChildElement? =
        childElements.let { elements ->
            elements.withIndex()
                .firstOrNull { (_, element) -> element.getSvgId() == svgId }
                ?.let { ChildElement(it.value, it.index, elements.count()) }
        }

    /**
     * Returns null when the attribute is absent, which is different from an empty xml:id value.
     */
    private fun Element.getSvgId(): String? = getAttributeNode("xml:id")?.value

    private fun Element.isChildOfTextInShape(): Boolean {
        // Assumes the parent is an Element. Foreground descendants always have an element parent.
        val parentElement: Element = (parentNode as Element)
        var isInner = false
        if (parentElement.hasAttribute("class")) {
            val attribute = parentElement.getAttribute("class")
            if (attribute.equals("textshape", ignoreCase = true))
            {
                isInner = true
            }
        }

        return isInner
    }

    private fun Element.isNotChildOfTextInShape(): Boolean {
        return this.isChildOfTextInShape() != true
    }

    /**
     * The title is escaped before it goes into the title element. The xml:id is inserted as given.
     */
    private fun makePageSvg(svgId: String) =
		"<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>" +
				"<svg width=\"800\" height=\"600\" xml:id=\"$svgId\">" +
				"<title>${escapeSpecialCharacters(title)}</title>" +
				"</svg>"
}
