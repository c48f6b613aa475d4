// A stand-in for the native whiteboard engine, which can't be had here: the state of one workspace
// (the open page, the selection, zoom and viewport, the listeners the program registers) and the
// workspace operations, done on the document the workspace shows. It draws nothing.
package com.norletor.bindings.standin

import android.graphics.PointF
import android.graphics.RectF
import com.norletor.bindings.smartgraphictypes.RectD
import com.norletor.bindings.whiteboard.AnnotationListBridge
import com.norletor.bindings.whiteboard.IAnnotationList
import com.norletor.bindings.whiteboard.ICanvasTransformChangedEventListener
import com.norletor.bindings.whiteboard.ICanvasTransformChangedEventListener2
import com.norletor.bindings.whiteboard.ITapGestureListener2
import com.norletor.bindings.whiteboard.IViewportChangedEventListener
import com.norletor.bindings.whiteboard.ZOrderManipulationOption
import org.json.JSONObject
import java.util.UUID

class WorkspaceState(val document: DocumentStandIn) {
    var currentPage: UUID = UUID(0, 0)
    val selection = LinkedHashSet<UUID>()
    var dirty = false
    var zoom = 1f
    var offset = PointF(0f, 0f)
    var view = RectF(0f, 0f, 1920f, 1080f)
    var gridVisible = false
    var editingText: UUID? = null
    var panning = false
    val viewportListeners = ArrayList<IViewportChangedEventListener>()
    var canvasTransformListener: ICanvasTransformChangedEventListener? = null
    val canvasTransformListeners2 = ArrayList<ICanvasTransformChangedEventListener2>()
    /** Told of a finger's tap that does not draw or select: the object on top under it, or the canvas. */
    val tapListeners = java.util.concurrent.CopyOnWriteArrayList<ITapGestureListener2>()
    private var nextZIndex = 0.0
    /** Told after the selection changes (the selection box's listeners). */
    val selectionObservers = java.util.concurrent.CopyOnWriteArrayList<() -> Unit>()

    private fun selectionChanged() = selectionObservers.forEach { it() }

    private fun page() = document.data.pageAnnotations(currentPage)

    private fun selected(): List<AnnotationData> = document.read { page().filter { it.id in selection } }

    fun switchPage(id: UUID): Boolean {
        if (document.read { id !in pages }) return false
        currentPage = id
        clearSelection()
        return true
    }

    fun list(records: List<AnnotationData>): IAnnotationList = AnnotationListBridge.of(this, currentPage, records)

    fun activeAnnotations(): IAnnotationList = list(document.read { page().toList() })

    fun selectedAnnotations(): IAnnotationList = list(selected())

    fun selectAll() {
        selection.clear()
        document.read { page().forEach { selection += it.id } }
        selectionChanged()
    }

    fun setSelection(ids: List<UUID>) {
        selection.clear()
        document.read { page().filter { it.id in ids }.forEach { selection += it.id } }
        selectionChanged()
    }

    fun clearSelection() {
        selection.clear()
        selectionChanged()
    }

    /** Changes the open page as one undo step and tells the document's listener what changed. */
    private fun edit(block: MutableList<AnnotationData>.() -> Unit) {
        val before = document.read { page().associateBy { it.id }.mapValues { it.value.signature() } }
        document.change(true) { page().block() }
        val after = document.read { page().toList() }
        dirty = true
        before.keys.filter { id -> after.none { it.id == id } }.forEach { document.annotationChanged(currentPage, null, it, added = false, removed = true) }
        after.filter { it.id !in before }.forEach { document.annotationChanged(currentPage, it, it.id, added = true, removed = false) }
        after.filter { it.id in before && before[it.id] != it.signature() }
            .forEach { document.annotationChanged(currentPage, it, it.id, added = false, removed = false) }
    }

    /** Writes an edited record back to its page as one undo step. */
    fun replace(pageId: UUID, record: AnnotationData) {
        document.change(true) { pageAnnotations(pageId).replaceAll { if (it.id == record.id) record else it } }
        dirty = true
        document.annotationChanged(pageId, record, record.id, added = false, removed = false)
    }

    fun clear() {
        edit { clear() }
        clearSelection()
    }

    fun deleteSelected() {
        edit { removeAll { it.id in selection && it.lockState and 0x08 == 0 } }
        selection.retainAll(document.read { page().map { it.id }.toSet() })
        selectionChanged()
    }

    fun groupSelected() {
        val members = selected()
        if (members.size < 2) return
        val group = AnnotationData("group", 2).apply {
            members.mapTo(children) { it.copy() }
            zIndex = members.maxOf { it.zIndex }
        }
        edit {
            val at = indexOfLast { it.id in selection } - (members.size - 1)
            removeAll { it.id in selection }
            add(at.coerceIn(0, size), group)
        }
        selection.clear()
        selection += group.id
        selectionChanged()
    }

    fun ungroupSelected() {
        val groups = selected().filter { it.type == "group" }
        if (groups.isEmpty()) return
        edit {
            for (g in groups) {
                val at = indexOfFirst { it.id == g.id }
                removeAt(at)
                addAll(at, g.children.map { it.copy() })
            }
        }
        selection.clear()
        groups.forEach { g -> g.children.forEach { selection += it.id } }
        selectionChanged()
    }

    fun lockSelected(lock: Boolean) {
        edit { filter { it.id in selection }.forEach { it.lockState = if (lock) 0x1F else 0 } }
        selectionChanged()
    }

    private fun freshCopy(a: AnnotationData): AnnotationData = a.copy().also { c ->
        c.id = UUID.randomUUID()
        fun renew(r: AnnotationData) {
            r.children.forEach { it.id = UUID.randomUUID(); renew(it) }
        }
        renew(c)
    }

    /** Clones sit 20 units right of and below their originals and become the selection. */
    fun cloneSelected() {
        val clones = selected().map { freshCopy(it).apply { translate(20.0, 20.0) } }
        edit { addAll(clones) }
        selection.clear()
        clones.forEach { selection += it.id }
        selectionChanged()
    }

    /** Pastes copies whose common bounds start at the given canvas point. */
    fun paste(records: List<AnnotationData>, x: Float, y: Float, select: Boolean) {
        if (records.isEmpty()) return
        val box = RectD().also { b -> records.forEach { b.union(it.bounds()) } }
        val copies = records.map { freshCopy(it).apply { translate(x - box.left, y - box.top) } }
        edit { addAll(copies) }
        if (select) {
            selection.clear()
            copies.forEach { selection += it.id }
            selectionChanged()
        }
    }

    fun insert(records: List<AnnotationData>, setDirty: Boolean) {
        val wasDirty = dirty
        edit { records.forEach { r -> removeAll { it.id == r.id }; add(r.copy()) } }
        if (!setDirty) dirty = wasDirty
    }

    fun supportedZOrderOptions(ids: Collection<UUID>): ArrayList<ZOrderManipulationOption> = document.read {
        val list = page()
        val positions = list.indices.filter { list[it].id in ids }
        ArrayList<ZOrderManipulationOption>().apply {
            if (positions.isNotEmpty()) {
                if (positions.max() < list.size - 1) { add(ZOrderManipulationOption.BringToFront); add(ZOrderManipulationOption.BringForward) }
                if (positions.min() > 0) { add(ZOrderManipulationOption.SendBackward); add(ZOrderManipulationOption.SendToBack) }
            }
        }
    }

    fun changeZOrder(option: ZOrderManipulationOption): Boolean {
        if (option !in supportedZOrderOptions(selection)) return false
        edit {
            val moving = filter { it.id in selection }
            val first = indexOfFirst { it.id in selection }
            val last = indexOfLast { it.id in selection }
            removeAll { it.id in selection }
            val at = when (option) {
                ZOrderManipulationOption.BringToFront -> size
                ZOrderManipulationOption.SendToBack -> 0
                ZOrderManipulationOption.BringForward -> (last - moving.size + 2).coerceAtMost(size)
                ZOrderManipulationOption.SendBackward -> (first - 1).coerceAtLeast(0)
            }
            addAll(at, moving)
        }
        return true
    }

    fun reserveNextZIndex(): Double = document.read {
        nextZIndex = maxOf(nextZIndex, (page().maxOfOrNull { it.zIndex } ?: 0.0)) + 1.0
        nextZIndex
    }

    fun inRegion(region: RectD): IAnnotationList = list(document.read { page().filter { it.bounds().intersect(region) } })

    /** The part of the canvas that the view shows at the current zoom and offset. */
    fun viewport(): RectF = RectF(offset.x, offset.y, offset.x + view.width() / zoom, offset.y + view.height() / zoom)

    fun setZoom(newZoom: Float, center: PointF?) {
        if (newZoom <= 0f) return
        val old = zoom
        if (center != null) {
            offset = PointF(center.x - (center.x - offset.x) * old / newZoom, center.y - (center.y - offset.y) * old / newZoom)
        }
        zoom = newZoom
        val by = newZoom / old
        canvasTransformListener?.onCanvasTransformChangedBy(ICanvasTransformChangedEventListener.Args(by, PointF(offset.x, offset.y)))
        canvasTransformListeners2.toList().forEach {
            it.onCanvasTransformChangedBy(ICanvasTransformChangedEventListener2.Args(by, 1f, PointF(offset.x, offset.y)))
        }
        val v = viewport()
        val args = IViewportChangedEventListener.Args(false, RectD(v.left.toDouble(), v.top.toDouble(), v.right.toDouble(), v.bottom.toDouble()))
        viewportListeners.toList().forEach { it.onViewportPanZoomStart(args); it.onViewportPanZoomEnd(args) }
    }

    /** A view pixel's canvas point at the current zoom and offset. */
    fun toCanvas(x: Float, y: Float) = PointF(offset.x + x / zoom, offset.y + y / zoom)

    /** A canvas point's view pixel at the current zoom and offset. */
    fun toView(x: Double, y: Double) = PointF(((x - offset.x) * zoom).toFloat(), ((y - offset.y) * zoom).toFloat())

    /** Moves the canvas so that the canvas point under from comes under to; a pan's first move tells its start. */
    fun pan(from: PointF, to: PointF) {
        if (!panning) viewportListeners.toList().forEach { it.onViewportPanZoomStart(viewportArgs()) }
        panning = true
        offset = PointF(offset.x - (to.x - from.x), offset.y - (to.y - from.y))
    }

    /** The finger that panned is lifted: the pan's end, with the viewport it reached. */
    fun endPan() {
        if (!panning) return
        panning = false
        viewportListeners.toList().forEach { it.onViewportPanZoomEnd(viewportArgs()) }
    }

    private fun viewportArgs() = viewport().let {
        IViewportChangedEventListener.Args(false, RectD(it.left.toDouble(), it.top.toDouble(), it.right.toDouble(), it.bottom.toDouble()))
    }

    /** Adds an ink annotation through the stroke's canvas points, drawn with the pen's colour and thickness. */
    fun addInk(points: List<PointF>, color: Int, thickness: Float, penType: Int, penBehaviour: Int) {
        val box = RectD(points.minOf { it.x }.toDouble(), points.minOf { it.y }.toDouble(), points.maxOf { it.x }.toDouble(), points.maxOf { it.y }.toDouble())
        val ink = AnnotationData("ink", 2).apply {
            size = com.norletor.bindings.smartgraphictypes.SizeD(box.width(), box.height())
            translate(box.left, box.top)
            pen = com.norletor.bindings.cwbdocument.Pen(color, thickness)
            inkPoints = points.flatMap { listOf(it.x - box.left, it.y - box.top) }.toDoubleArray()
            path = points.joinToString(" ", prefix = "M") { "${it.x - box.left},${it.y - box.top}" }
            properties["penType"] = penType.toString()
            properties["penBehaviour"] = penBehaviour.toString()
            zIndex = reserveNextZIndex()
        }
        edit { add(ink) }
    }

    /** Removes the unlocked annotations whose bounds a point of the stroke falls in. */
    fun erase(points: List<PointF>) {
        val hit = document.read {
            page().filter { a -> a.lockState == 0 && points.any { p -> a.bounds().let { b -> p.x >= b.left && p.x <= b.right && p.y >= b.top && p.y <= b.bottom } } }
                .map { it.id }.toSet()
        }
        if (hit.isNotEmpty()) edit { removeAll { it.id in hit } }
    }

    /** Selects the topmost annotation under the point, or nothing. */
    fun selectAt(point: PointF) {
        val top = document.read {
            page().lastOrNull { a -> a.bounds().let { b -> point.x >= b.left && point.x <= b.right && point.y >= b.top && point.y <= b.bottom } }
        }
        selection.clear()
        top?.let { selection += it.id }
        selectionChanged()
    }

    fun tapAt(point: PointF) {
        val top = document.read {
            page().lastOrNull { a -> a.bounds().let { b -> point.x >= b.left && point.x <= b.right && point.y >= b.top && point.y <= b.bottom } }
        }
        tapListeners.forEach { listener ->
            if (top != null) listener.onSingleTapAnnotation(ITapGestureListener2.AnnotationTappingEventArg(list(listOf(top))))
            else listener.onSingleTapCanvas(ITapGestureListener2.CanvasTappingEventArg(point.x, point.y))
        }
    }

    fun saveTransform(): String = JSONObject().put("zoom", zoom.toDouble()).put("x", offset.x.toDouble()).put("y", offset.y.toDouble()).toString()

    fun restoreTransform(state: String) {
        val json = JSONObject(state)
        offset = PointF(json.optDouble("x", 0.0).toFloat(), json.optDouble("y", 0.0).toFloat())
        zoom = json.optDouble("zoom", 1.0).toFloat()
        canvasTransformListener?.onCanvasTransformReset(ICanvasTransformChangedEventListener.Args(zoom, PointF(offset.x, offset.y)))
    }
}
