// A stand-in for the native whiteboard engine, which can't be had here: the document that a
// whiteboard holds (pages, page styles, their annotations, undo steps), kept in memory. Records go in
// and out as copies, converted to the record version of the gateway that is asked.
package com.norletor.bindings.standin

import android.graphics.Bitmap
import android.graphics.PointF
import com.norletor.bindings.cwbdocument.AnnotationRecordHandle
import com.norletor.bindings.cwbdocument.AnnotationRecordListHandle
import com.norletor.bindings.cwbdocument.CwbAnnotationRecordHandle
import com.norletor.bindings.cwbdocument.CwbAnnotationRecordListHandle
import com.norletor.bindings.cwbdocument.CwbPageRecordHandle
import com.norletor.bindings.cwbdocument.CwbPageStyleRecordHandle
import com.norletor.bindings.cwbdocument.PageRecordHandle
import com.norletor.bindings.cwbdocument.PageStyleRecordHandle
import com.norletor.bindings.cwbdocument.RecordHandle
import com.norletor.bindings.cwbdocument.RecordVersion
import com.norletor.bindings.smartgraphictypes.CenterPoint
import com.norletor.bindings.smartgraphictypes.RSTTransform
import com.norletor.bindings.smartgraphictypes.RotationType
import com.norletor.bindings.smartgraphictypes.SparseTransform
import com.norletor.bindings.smartgraphictypes.SparseTransformType
import com.norletor.bindings.whiteboard.AnnotationListBridge
import com.norletor.bindings.whiteboard.IAnnotationList
import com.norletor.bindings.whiteboard.IWhiteboardMethodRunner
import com.norletor.bindings.whiteboard.document.IAnnotationChangeHint
import com.norletor.bindings.whiteboard.document.ICommandManager
import com.norletor.bindings.whiteboard.document.IDocument
import com.norletor.bindings.whiteboard.document.IDocumentChangedListener
import com.norletor.bindings.whiteboard.document.IDocumentGateway
import com.norletor.bindings.whiteboard.document.IImageLoadingListener
import com.norletor.bindings.whiteboard.document.IImageLoadingResult
import com.norletor.bindings.whiteboard.document.IPageMetadataChangeHint
import com.norletor.bindings.whiteboard.document.IPageScaler
import com.norletor.bindings.whiteboard.document.ImageFrame
import com.norletor.bindings.whiteboard.document.ImageInterpolationMode
import com.norletor.bindings.whiteboard.document.ImageLoadingFormat
import com.norletor.bindings.whiteboard.document.PageScalerBridge
import com.norletor.bindings.whiteboard.document.PixelBuffer
import java.io.InputStream
import java.util.UUID
import java.util.Vector
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Future

/** The records of one document. Annotations of a page are kept bottom to top. */
class DocumentData {
    val styles = LinkedHashMap<UUID, PageStyleData>()
    val styleAnnotations = LinkedHashMap<UUID, MutableList<AnnotationData>>()
    val pages = LinkedHashMap<UUID, PageData>()
    val annotations = LinkedHashMap<UUID, MutableList<AnnotationData>>()

    fun copy(): DocumentData = DocumentData().also { d ->
        styles.forEach { (k, v) -> d.styles[k] = v.copy() }
        styleAnnotations.forEach { (k, v) -> d.styleAnnotations[k] = v.mapTo(ArrayList()) { it.copy() } }
        pages.forEach { (k, v) -> d.pages[k] = v.copy() }
        annotations.forEach { (k, v) -> d.annotations[k] = v.mapTo(ArrayList()) { it.copy() } }
    }

    fun restore(from: DocumentData) {
        styles.clear(); styles += from.styles
        styleAnnotations.clear(); styleAnnotations += from.styleAnnotations
        pages.clear(); pages += from.pages
        annotations.clear(); annotations += from.annotations
    }

    fun pageAnnotations(pageId: UUID): MutableList<AnnotationData> = annotations.getOrPut(pageId) { ArrayList() }
}

/** Converts a record to the given version: v1 records place themselves with a sparse transform, later ones with RST. */
fun convert(a: AnnotationData, version: Int): AnnotationData = a.copy().also { c ->
    c.version = version
    val t = c.transform
    if (version == 1 && t is RSTTransform) {
        c.transform = SparseTransform(t.translationX.toFloat(), t.translationY.toFloat(), t.scaleX.toFloat(), t.scaleY.toFloat(),
            t.radians().toFloat(), CenterPoint.getInstance(), CenterPoint.getInstance(), SparseTransformType.Notebook)
    } else if (version != 1 && t is SparseTransform) {
        c.transform = RSTTransform(RotationType.Radians, t.rotationRadians.toDouble(), t.scaleX.toDouble(), t.scaleY.toDouble(),
            t.translationX.toDouble(), t.translationY.toDouble())
    }
    c.children.replaceAll { convert(it, version) }
}

private fun <T> done(value: T): Future<T> = CompletableFuture.completedFuture(value)

private class AnnotationChangeHint(
    private val added: Boolean,
    private val removed: Boolean,
    private val originator: UUID
) : IAnnotationChangeHint {
    override fun isAdded() = added
    override fun isRemoved() = removed
    override fun isModified() = !added && !removed
    override fun isGroupMember() = false
    override fun getOriginatorId() = originator
}

private class PageMetadataChangeHint(private val title: Boolean, private val size: Boolean, private val style: Boolean) :
    IPageMetadataChangeHint {
    override fun isTitleChanged() = title
    override fun isSizeChanged() = size
    override fun isStyleChanged() = style
}

/** What the document asks the program for one image; the pixels it is answered with are kept. */
class ImageLoadingResultStandIn(private val id: UUID, private val size: PointF) : IImageLoadingResult {
    @Volatile var pixels: PixelBuffer? = null
    @Volatile var frames: Vector<ImageFrame>? = null
    @Volatile var answered = false

    override fun getImageResouceId() = id.toString()
    override fun getImageSize() = PointF(size.x, size.y)
    override fun getMaximumImageSize() = PointF(4096f, 4096f)
    override fun getStream(): InputStream? = null
    override fun setMagnificationFilter(mode: ImageInterpolationMode) = this
    override fun setMinificationFilter(mode: ImageInterpolationMode) = this
    override fun setTransparency(hasTransparency: Boolean) = this
    override fun setPremultipliedAlpha(premultiplied: Boolean) = this
    override fun setFormat(format: ImageLoadingFormat) = this
    override fun setFlipYAxis(flip: Boolean) = this
    override fun setOverrideImageSize(width: Int, height: Int) = this
    override fun setPixels(pixels: PixelBuffer?) = apply { this.pixels = pixels; answered = true }
    override fun setFrames(frames: Vector<ImageFrame>?) = apply { this.frames = frames; answered = true }
}

class DocumentStandIn(runner: IWhiteboardMethodRunner) : IDocument {
    val data = DocumentData()
    private val lock = Any()
    private val gateways = HashMap<Int, Gateway>()
    private var listener: IDocumentChangedListener? = null
    private var listenerVersion = 2
    private val commandManager = CommandManagerStandIn()
    private val pageScaler = PageScalerBridge(Handles.add(this), runner)
    val brushPatterns = ArrayList<Bitmap>()
    /** The images the document has asked for, by id. */
    val images = LinkedHashMap<UUID, ImageLoadingResultStandIn>()

    override fun getDocumentGateway(recordVersion: Int): IDocumentGateway =
        synchronized(lock) { gateways.getOrPut(recordVersion) { Gateway(recordVersion) } }

    override fun getDocumentGateway(): IDocumentGateway = getDocumentGateway(2)

    override fun getCommandManager(): ICommandManager = commandManager

    override fun getPageScaler(): IPageScaler = pageScaler

    override fun addBrushPattern(pattern: Bitmap) {
        synchronized(lock) { brushPatterns += pattern }
    }

    override fun setDocumentChangedListener(listener: IDocumentChangedListener?, recordVersion: Int) {
        this.listener = listener
        listenerVersion = recordVersion
    }

    /** Runs a change; an undoable one first saves the document as an undo step. */
    fun <T> change(undoable: Boolean, block: DocumentData.() -> T): T {
        val result = synchronized(lock) {
            if (undoable) commandManager.save(data.copy())
            data.block()
        }
        if (undoable) commandManager.changed()
        return result
    }

    fun <T> read(block: DocumentData.() -> T): T = synchronized(lock) { data.block() }

    /** Tells the listener of a change; [source] is internal for the workspace's own edits, external for the gateway's. */
    fun annotationChanged(pageId: UUID, record: AnnotationData?, id: UUID, added: Boolean, removed: Boolean,
                          source: UUID = IDocument.InternalUpdateSourceId) {
        val l = listener ?: return
        val handle = record?.let { CwbAnnotationRecordHandle(Handles.add(convert(it, listenerVersion)), RecordVersion.from(listenerVersion)) }
        l.onDocumentChanged(source, pageId, id, AnnotationChangeHint(added, removed, IDocument.InternalUpdateSourceId), handle)
    }

    private fun pageChanged(page: PageData, title: Boolean, size: Boolean, style: Boolean,
                            source: UUID = IDocument.InternalUpdateSourceId) {
        val l = listener ?: return
        val copy = page.copy().also { it.version = listenerVersion }
        l.onDocumentChanged(source, page.id, PageMetadataChangeHint(title, size, style),
            CwbPageRecordHandle(Handles.add(copy), RecordVersion.from(listenerVersion)))
    }

    /** Tells the listener what differs between two states of the document, as after an undo. */
    private fun reportDifferences(before: DocumentData, after: DocumentData) {
        for (pageId in (before.annotations.keys + after.annotations.keys)) {
            val old = before.annotations[pageId].orEmpty().associateBy { it.id }
            val new = after.annotations[pageId].orEmpty().associateBy { it.id }
            old.keys.filter { it !in new }.forEach { annotationChanged(pageId, null, it, added = false, removed = true) }
            new.values.filter { it.id !in old }.forEach { annotationChanged(pageId, it, it.id, added = true, removed = false) }
            new.values.filter { it.id in old && it.signature() != old.getValue(it.id).signature() }
                .forEach { annotationChanged(pageId, it, it.id, added = false, removed = false) }
        }
        for (page in after.pages.values) {
            val old = before.pages[page.id]
            if (old == null || old.title != page.title || old.size != page.size || old.styleId != page.styleId) {
                pageChanged(page, old?.title != page.title, old?.size != page.size, old?.styleId != page.styleId)
            }
        }
    }

    /** Asks the program, through the gateway of the record's version, for the pixels of images not yet loaded. */
    private fun requestImages(record: AnnotationData) {
        val ids = ArrayList<Pair<UUID, AnnotationData>>()
        fun collect(r: AnnotationData) {
            r.imageResourceIds.forEach { ids += it to r }
            r.children.forEach(::collect)
        }
        collect(record)
        for ((id, r) in ids) {
            val result = synchronized(lock) {
                if (id in images) null else ImageLoadingResultStandIn(id, PointF(r.size.width.toFloat(), r.size.height.toFloat())).also { images[id] = it }
            } ?: continue
            gateways[record.version]?.imageLoadingListener()?.onImagePixelDataRequested(result)
        }
    }

    private inner class CommandManagerStandIn : ICommandManager {
        private val undoSteps = ArrayDeque<DocumentData>()
        private val redoSteps = ArrayDeque<DocumentData>()
        private val listeners = ArrayList<ICommandManager.Listener>()

        fun save(state: DocumentData) {
            undoSteps.addLast(state)
            redoSteps.clear()
        }

        fun changed() = listeners.toList().forEach { it.onChanged() }

        private fun move(from: ArrayDeque<DocumentData>, to: ArrayDeque<DocumentData>): Boolean {
            val (before, after) = synchronized(lock) {
                val step = from.removeLastOrNull() ?: return false
                val current = data.copy()
                to.addLast(current)
                data.restore(step.copy())
                current to data.copy()
            }
            reportDifferences(before, after)
            changed()
            return true
        }

        override fun addListener(listener: ICommandManager.Listener) {
            listeners += listener
        }

        override fun undo(): Future<Boolean> = done(move(undoSteps, redoSteps))
        override fun redo(): Future<Boolean> = done(move(redoSteps, undoSteps))
        override fun canUndo(): Future<Boolean> = done(synchronized(lock) { undoSteps.isNotEmpty() })
        override fun canRedo(): Future<Boolean> = done(synchronized(lock) { redoSteps.isNotEmpty() })

        override fun clearUndoRedoStack() {
            synchronized(lock) { undoSteps.clear(); redoSteps.clear() }
            changed()
        }
    }

    inner class Gateway(private val version: Int) : IDocumentGateway {
        @Volatile private var imageListener: IImageLoadingListener? = null

        fun imageLoadingListener(): IImageLoadingListener? = imageListener

        private fun <T : RecordData> dataOf(record: RecordHandle): T = Handles.get<RecordData>(record.handle).copy() as T

        private fun annotationHandle(a: AnnotationData): AnnotationRecordHandle =
            CwbAnnotationRecordHandle(Handles.add(convert(a, version)), RecordVersion.from(version))

        private fun listHandle(list: List<AnnotationData>): AnnotationRecordListHandle =
            CwbAnnotationRecordListHandle(Handles.add(AnnotationListData(list.mapTo(ArrayList()) { convert(it, version) })), RecordVersion.from(version))

        override fun insertPageStyleRecord(record: PageStyleRecordHandle) {
            val style = dataOf<PageStyleData>(record)
            change(false) { styles[style.id] = style; styleAnnotations.getOrPut(style.id) { ArrayList() } }
        }

        override fun getPageStyleRecord(styleId: UUID): Future<PageStyleRecordHandle?> = done(read {
            styles[styleId]?.let { CwbPageStyleRecordHandle(Handles.add(it.copy().also { c -> c.version = version }), RecordVersion.from(version)) }
        })

        override fun removePageStyle(styleId: UUID?) {
            change(false) { styles.remove(styleId); styleAnnotations.remove(styleId) }
        }

        override fun insertPageRecord(record: PageRecordHandle, addToUndoStack: Boolean) {
            val page = dataOf<PageData>(record)
            change(addToUndoStack) { pages[page.id] = page; pageAnnotations(page.id) }
            pageChanged(page, title = true, size = true, style = true, source = IDocument.ExternalUpdateSourceId)
        }

        override fun getPageRecord(pageId: UUID): Future<PageRecordHandle?> = done(read {
            pages[pageId]?.let { CwbPageRecordHandle(Handles.add(it.copy().also { c -> c.version = version }), RecordVersion.from(version)) }
        })

        override fun removePage(pageId: UUID, addToUndoStack: Boolean) {
            change(addToUndoStack) { pages.remove(pageId); annotations.remove(pageId) }
        }

        override fun updatePageRecordMetadata(pageId: UUID, record: PageRecordHandle, addToUndoStack: Boolean) {
            val page = dataOf<PageData>(record).also { it.id = pageId }
            val old = change(addToUndoStack) { pages.put(pageId, page) }
            pageChanged(page, old?.title != page.title, old?.size != page.size, old?.styleId != page.styleId, source = IDocument.ExternalUpdateSourceId)
        }

        // A page's style can come before its page (a preview generator's style event before the
        // snapshot): the engine takes the null page id and changes nothing.
        override fun changePageStyle(pageId: UUID?, styleId: UUID, addToUndoStack: Boolean) {
            val page = change(addToUndoStack) { pages[pageId]?.also { it.styleId = styleId } } ?: return
            pageChanged(page.copy(), title = false, size = false, style = true, source = IDocument.ExternalUpdateSourceId)
        }

        override fun insertAnnotationRecord(record: AnnotationRecordHandle, pageId: UUID, addToUndoStack: Boolean): Future<Void?> {
            val a = convert(dataOf(record), 2)
            change(addToUndoStack) { pageAnnotations(pageId).apply { removeAll { it.id == a.id }; add(a) } }
            annotationChanged(pageId, a, a.id, added = true, removed = false, source = IDocument.ExternalUpdateSourceId)
            requestImages(convert(a, version))
            return done(null)
        }

        override fun updateAnnotationRecord(record: AnnotationRecordHandle, pageId: UUID, addToUndoStack: Boolean) {
            val a = convert(dataOf(record), 2)
            val updated = change(addToUndoStack) {
                val list = pageAnnotations(pageId)
                val i = list.indexOfFirst { it.id == a.id }
                if (i >= 0) list[i] = a
                i >= 0
            }
            if (updated) annotationChanged(pageId, a, a.id, added = false, removed = false, source = IDocument.ExternalUpdateSourceId)
        }

        override fun removeAnnotationRecord(annotationId: UUID, pageId: UUID, addToUndoStack: Boolean): Future<Void?> {
            val removed = change(addToUndoStack) { annotations[pageId]?.removeAll { it.id == annotationId } ?: false }
            if (removed) annotationChanged(pageId, null, annotationId, added = false, removed = true, source = IDocument.ExternalUpdateSourceId)
            return done(null)
        }

        override fun getAnnotationRecord(pageId: UUID, annotationId: UUID): Future<AnnotationRecordHandle?> =
            done(read { annotations[pageId]?.firstOrNull { it.id == annotationId }?.let(::annotationHandle) })

        override fun getAnnotationRecords(pageId: UUID?): Future<AnnotationRecordListHandle?> =
            done(read { pageId?.let { annotations[it] }?.let(::listHandle) })

        override fun getAnnotationTextRecords(pageId: UUID): Future<AnnotationRecordListHandle?> =
            done(read { annotations[pageId]?.filter { it.type == "text" }?.let(::listHandle) })

        override fun getAnnotationList(pageId: UUID, annotationIds: Array<UUID>): Future<IAnnotationList?> = done(read {
            val found = annotations[pageId].orEmpty().filter { it.id in annotationIds }
            if (found.isEmpty()) null else AnnotationListBridge.of(this@DocumentStandIn, pageId, found)
        })

        override fun clearAnnotationProperty(annotationId: UUID, pageId: UUID, name: String, addToUndoStack: Boolean): Future<Void?> {
            val a = change(addToUndoStack) {
                annotations[pageId]?.firstOrNull { it.id == annotationId }?.also { it.properties.remove(name) }
            }
            if (a != null) annotationChanged(pageId, a, a.id, added = false, removed = false, source = IDocument.ExternalUpdateSourceId)
            return done(null)
        }

        override fun insertAnnotationRecordForPageStyle(record: AnnotationRecordHandle, styleId: UUID) {
            val a = convert(dataOf(record), 2)
            change(false) { styleAnnotations.getOrPut(styleId) { ArrayList() }.apply { removeAll { it.id == a.id }; add(a) } }
            requestImages(convert(a, version))
        }

        override fun updateAnnotationRecordForPageStyle(record: AnnotationRecordHandle, styleId: UUID) {
            val a = convert(dataOf(record), 2)
            change(false) { styleAnnotations[styleId]?.replaceAll { if (it.id == a.id) a else it } }
        }

        override fun removeAnnotationRecordForPageStyle(annotationId: UUID, styleId: UUID) {
            change(false) { styleAnnotations[styleId]?.removeAll { it.id == annotationId } }
        }

        override fun setImageLoadingListener(listener: IImageLoadingListener?) {
            imageListener = listener
        }
    }
}
