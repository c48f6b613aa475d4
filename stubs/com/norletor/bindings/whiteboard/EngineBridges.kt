// A stand-in for the native whiteboard engine, which can't be had here: the engine's small bridge
// objects. Each holds the handle of the workspace (or document) state it works on; the ones that only
// configure drawing or input keep what they are given and draw nothing.
package com.norletor.bindings.whiteboard

import android.graphics.Bitmap
import android.graphics.PointF
import android.view.KeyEvent
import com.norletor.bindings.standin.AnnotationData
import com.norletor.bindings.standin.Handles
import com.norletor.bindings.standin.WorkspaceState
import com.norletor.bindings.inkingoverlay.BaseToolArgs
import com.norletor.bindings.whiteboard.tools.PenProperties
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

class NavigationControllerBridge(private val handle: Long, private val runner: IWhiteboardMethodRunner) : INavigationController {
    fun dispose() {}
}

class ScreenShadeConfiguratorBridge(private val handle: Long, private val runner: IWhiteboardMethodRunner) : IScreenShadeConfigurator {
    fun dispose() {}
}

class AnnotationEditingConfiguratorBridge(private val handle: Long, private val runner: IWhiteboardMethodRunner) : IAnnotationEditingConfigurator {
    fun dispose() {}
}

class CanvasPanningZoomingStateProviderBridge(private val handle: Long, private val runner: IWhiteboardMethodRunner) :
    ICanvasPanningZoomingStateProvider {
    override fun isPanningOrZoomingInProgress(): java.util.concurrent.Future<Boolean> =
        java.util.concurrent.CompletableFuture.completedFuture(Handles.get<WorkspaceState>(handle).panning)

    fun dispose() {}
}

/** The pens of hardware tools: none is set in the stand-in, so each draws with the default pen. */
class ToolPropertiesQueryBridge(private val handle: Long) : IToolPropertiesQuery {
    override fun queryPenProperties(toolID: com.norletor.boardtoolid.ToolID): PenProperties? = null

    /** A black pen 3 canvas units thick, as the view shows it at its scale. */
    override fun makeDefaultPenProperties(toolID: com.norletor.boardtoolid.ToolID, canvasViewScaleFactor: Float, canvasAspectRatio: Float) =
        PenProperties(0, android.graphics.Color.BLACK, 3f * canvasViewScaleFactor)

    fun dispose() {}
}

class WorkspaceCoordinateMapperBridge(private val handle: Long) : IWorkspaceCoordinateMapper {
    override fun getNativeHandle() = handle
    fun dispose() {}
}

/** Keeps the listeners of tool changes; the stand-in's tool only changes when the program says so. */
class ToolChanger2Bridge(private val handle: Long, private val runner: IWhiteboardMethodRunner) : IToolChanger2 {
    private val listeners = CopyOnWriteArrayList<IToolChangeEventListener>()
    override fun switchTouchToolProperties(properties: com.norletor.bindings.whiteboard.tools.ToolProperties) {
        touchTools[handle] = properties
        listeners.forEach { it.OnToolChanged(BaseToolArgs(properties)) }
    }

    private val hardwarePens = java.util.concurrent.ConcurrentHashMap<com.norletor.boardtoolid.ToolID, PenProperties>()
    private val defaultThicknesses = java.util.concurrent.ConcurrentHashMap<com.norletor.boardtoolid.ToolType, Int>()

    override fun setHardwareToolProperties(toolID: com.norletor.boardtoolid.ToolID, properties: PenProperties) {
        hardwarePens[toolID] = properties
    }

    override fun clearHardwareToolProperties(toolID: com.norletor.boardtoolid.ToolID) {
        hardwarePens.remove(toolID)
    }

    override fun setHardwarePenToolDataOverride(toolType: com.norletor.boardtoolid.ToolType, thickness: Int) {
        defaultThicknesses[toolType] = thickness
    }

    companion object {
        private val touchTools = java.util.concurrent.ConcurrentHashMap<Long, com.norletor.bindings.whiteboard.tools.ToolProperties>()

        /** The tool that touches on the workspace of the handle use; null until one is chosen. */
        fun touchToolOf(handle: Long) = touchTools[handle]
    }

    fun addListener(listener: IToolChangeEventListener) {
        listeners += listener
    }

    fun removeListener(listener: IToolChangeEventListener) {
        listeners -= listener
    }

    fun changeTool(args: BaseToolArgs) = listeners.forEach { it.OnToolChanged(args) }

    fun setDefaultPenProperties(properties: PenProperties) = listeners.forEach { it.OnDefaultPenPropertiesChanged(properties) }

    fun dispose() = listeners.clear()
}

/** Keeps the adorners and selection listeners of the workspace's selection box. */
class SelectionBoxConfiguratorBridge(private val handle: Long, private val runner: IWhiteboardMethodRunner) : ISelectionBoxConfigurator {
    private val adorners = LinkedHashMap<Int, Boolean>()
    private val adornerSizes = HashMap<Int, android.graphics.Point>()
    private val selectionListeners = CopyOnWriteArrayList<IAnnotationSelectionChangedEventListener>()
    private val adornerHandlers = CopyOnWriteArrayList<ISelectionAdornerHandler>()
    private val observer: () -> Unit = { selectionChanged() }

    init {
        Handles.get<WorkspaceState>(handle).selectionObservers += observer
    }
    var alignment = AdornerAlignment.Right
        private set

    override fun addAdorner(adornerId: Int, image: Bitmap, pressedImage: Bitmap) {
        adorners[adornerId] = false
        adornerSizes[adornerId] = android.graphics.Point(image.width, image.height)
    }

    override fun showAdorner(adornerId: Int, visible: Boolean, enabled: Boolean) {
        adorners[adornerId] = visible
    }

    override fun showAdornerAt(alignment: AdornerAlignment) {
        this.alignment = alignment
    }

    override fun register(listener: IAnnotationSelectionChangedEventListener) {
        selectionListeners += listener
    }

    override fun register(handler: ISelectionAdornerHandler) {
        adornerHandlers += handler
    }

    /** What the selection box does when the user presses a visible adorner. */
    fun pressAdorner(adornerId: Int): Boolean {
        if (adorners[adornerId] != true) return false
        val selection = Handles.get<WorkspaceState>(handle).selectedAnnotations()
        val center = adornerCenter(adornerId, (selection as AnnotationListBridge).records)
        adornerHandlers.forEach { it.onAdornerPressed(ISelectionAdornerHandler.Args(selection, adornerId, center)) }
        return true
    }

    /**
     * The adorner's centre on the engine's screen, the workspace view's pixels: the shown adorners stand in a line
     * outside the selection's bounds along the aligned side, from its top left.
     */
    private fun adornerCenter(adornerId: Int, records: List<AnnotationData>): android.graphics.Point {
        if (records.isEmpty()) return android.graphics.Point()
        val state = Handles.get<WorkspaceState>(handle)
        val bounds = records.map { it.bounds() }
        val topLeft = state.toView(bounds.minOf { it.left }, bounds.minOf { it.top })
        val bottomRight = state.toView(bounds.maxOf { it.right }, bounds.maxOf { it.bottom })
        val size = adornerSizes.getValue(adornerId)
        val n = adorners.filterValues { it }.keys.indexOf(adornerId)
        val x = topLeft.x.toInt() + size.x / 2 + n * size.x
        val y = topLeft.y.toInt() + size.y / 2 + n * size.y
        return when (alignment) {
            AdornerAlignment.Right -> android.graphics.Point(bottomRight.x.toInt() + size.x / 2, y)
            AdornerAlignment.Left -> android.graphics.Point(topLeft.x.toInt() - size.x / 2, y)
            AdornerAlignment.Top -> android.graphics.Point(x, topLeft.y.toInt() - size.y / 2)
            AdornerAlignment.Bottom -> android.graphics.Point(x, bottomRight.y.toInt() + size.y / 2)
        }
    }

    /** Tells the listeners the workspace's current selection, as the workspace does after each change of it. */
    fun selectionChanged() {
        val args = IAnnotationSelectionChangedEventListener.Args(Handles.get<WorkspaceState>(handle).selectedAnnotations())
        selectionListeners.forEach {
            it.onAnnotationSelectionChanged(args)
            if (args.selectedAnnotations.properties.isEmpty()) it.onAnnotationSelectionCleared()
        }
    }

    fun dispose() {
        Handles.get<WorkspaceState>(handle).selectionObservers -= observer
    }
}

/**
 * Edits the text of one text annotation of the open page. The text lives in the record's text
 * markup, in its innermost span; edits are written back to the document as one undo step when
 * editing ends.
 */
class TextEditorBridge(private val handle: Long, private val runner: IWhiteboardMethodRunner) : ITextEditor {
    private var editing: AnnotationData? = null
    private var pageId: UUID? = null
    private var text = StringBuilder()
    private val listeners = CopyOnWriteArrayList<ITextEditingEventListener>()

    /** Clearing the workspace's selection ends the edit, as it does in the engine. */
    init {
        Handles.get<WorkspaceState>(handle).selectionObservers += { if (editing != null && Handles.get<WorkspaceState>(handle).selection.isEmpty()) endEditing() }
    }

    private fun begin(annotations: IAnnotationList, interactive: Boolean, point: PointF?) {
        val bridge = annotations as AnnotationListBridge
        val record = bridge.records.firstOrNull { it.type == "text" } ?: return
        editing = record.copy()
        pageId = Handles.get<WorkspaceState>(handle).currentPage
        text = StringBuilder(spanText(record.text.orEmpty()))
        val args = ITextEditingEventListener.StartEditingArgs(point ?: PointF(0f, 0f), interactive)
        listeners.forEach { it.onStartEditing(args) }
    }

    override fun startEditing(annotations: IAnnotationList, viewPoint: PointF) = begin(annotations, true, viewPoint)

    override fun startNoninteractiveEditing(annotations: IAnnotationList) = begin(annotations, false, null)

    override fun startNoninteractiveEditing(annotations: IAnnotationList, space: TextEditorCoordinateSpace, point: PointF) =
        begin(annotations, false, point)

    override fun addEventListener(listener: ITextEditingEventListener) {
        listeners += listener
    }

    /** A typed character goes in at the caret, which stays at the end. */
    override fun handleKeyboardEvent(event: KeyEvent) {
        val c = event.unicodeChar
        if (editing != null && c != 0) text.appendCodePoint(c)
    }

    /**
     * Deletes the characters of the text that lie between the two points, taking the text as one
     * line laid across the record's width.
     */
    override fun deleteText(annotations: IAnnotationList, space: TextEditorCoordinateSpace, start: PointF, end: PointF) {
        val record = editing ?: return
        val box = record.bounds()
        if (text.isEmpty() || box.width() <= 0) return
        fun index(p: PointF) = (((p.x - box.left) / box.width()) * text.length).toInt().coerceIn(0, text.length)
        val (from, to) = listOf(index(start), index(end)).sorted()
        text.delete(from, to)
    }

    /** The caret is at the end, so only text before it can be replaced. */
    override fun replaceText(beforeCaret: Int, afterCaret: Int, text: String) {
        if (editing == null) return
        val from = (this.text.length - beforeCaret).coerceAtLeast(0)
        this.text.replace(from, this.text.length, text)
    }

    override fun isEditing() = editing != null

    override fun isEditingInProgress(): java.util.concurrent.Future<Boolean> = java.util.concurrent.CompletableFuture.completedFuture(editing != null)

    /** The edited annotation stays selected in the workspace. */
    override fun endEditingAndKeepSelection() {
        val id = editing?.id
        endEditing()
        if (id != null) Handles.get<WorkspaceState>(handle).selection.apply { clear(); add(id) }
    }

    /** Text goes in at the end, where the caret of a fresh edit is. */
    override fun insertText(text: String) {
        if (editing != null) this.text.append(text)
    }

    override fun replaceAllText(text: String) {
        if (editing != null) this.text = StringBuilder(text)
    }

    /** Caret moves leave the text as it is; the caret stays at the end. */
    override fun handleShortcutEvent(event: KeyEvent) {}

    override fun endEditing() {
        val record = editing ?: return
        editing = null
        val state = Handles.get<WorkspaceState>(handle)
        record.text = withSpanText(record.text.orEmpty(), text.toString())
        state.replace(pageId ?: state.currentPage, record)
        listeners.forEach { it.onEndEditing(ITextEditingEventListener.EndEditingArgs()) }
    }

    fun dispose() {}

    companion object {
        /** A span, or a text element that holds its text without one. */
        private val SPAN = Regex("(<t(?:span|ext)\\b[^>]*>)([^<]*)(</t(?:span|ext)>)")

        private fun unescape(s: String) = s.replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&")
        private fun escape(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")

        /** The text of the record's innermost span (or of the text element that has none). */
        @JvmStatic
        fun spanText(markup: String): String = SPAN.findAll(markup).lastOrNull()?.groupValues?.get(2)?.let(::unescape) ?: ""

        @JvmStatic
        fun withSpanText(markup: String, text: String): String {
            val last = SPAN.findAll(markup).lastOrNull() ?: return markup
            return markup.replaceRange(last.groups[2]!!.range, escape(text))
        }
    }
}

/** A canvas image the engine would draw into: here, the bitmap the program hands in. */
class DirectAccessBitmapBridge(private val nativeHandle: Long) : IDirectAccessBitmap {
    fun getNativeHandle() = nativeHandle
}

class DirectAccessBitmapFactory private constructor() {
    fun createBitmap(bitmap: Bitmap): IDirectAccessBitmap = DirectAccessBitmapBridge(Handles.add(bitmap))

    companion object {
        private val INSTANCE = DirectAccessBitmapFactory()

        @JvmStatic
        fun instance() = INSTANCE
    }
}

/** A bitmap handed to the engine as a canvas background. */
class BitmapBridge(val bitmap: Bitmap)

/** The result of an engine task: done at once in the stand-in. */
class NativeFutureBooleanBridge(private val handle: Long) {
    fun get(): Boolean = Handles.get<Boolean>(handle).also { Handles.remove(handle) }
}

/** Tells its listeners how each touch contact was processed. */
class ProcessedTouchContactMetadataProvider {
    private val listeners = CopyOnWriteArrayList<IProcessedTouchContactMetadataListener>()

    fun addListener(listener: IProcessedTouchContactMetadataListener) {
        listeners += listener
    }

    fun removeListener(listener: IProcessedTouchContactMetadataListener) {
        listeners -= listener
    }

    fun report(pointerId: Int, metadata: ProcessedTouchContactMetadata) = listeners.forEach { it.onProcessedTouchContactMetadata(pointerId, metadata) }
}

/** One touch contact of a frame, in view pixels: its pointer, what it did (a MotionEvent action) and where. */
class TouchContact(val pointerId: Int, val action: Int, val x: Float, val y: Float, val pressure: Float, val toolType: Int)

/**
 * Takes the touches the workspace view gets. The stand-in engine does with them what the workspace
 * tool says: a pen draws an ink annotation of the stroke, the eraser removes what the touch lifts
 * over, selection selects what is tapped, and pan and zoom moves the canvas (a touch that does not move is the
 * engine's tap gesture, told to the tap listeners).
 */
class InputSinkBridge(private val handle: Long, private val runner: IWhiteboardMethodRunner) : IInputSink {
    private val metadataProvider = ProcessedTouchContactMetadataProvider()
    private val scalarProvider = java.util.concurrent.atomic.AtomicReference<IHardwarePenContactIntensityScalarProvider>(
        IHardwarePenContactIntensityScalarProvider { _, _ -> 1f })
    private val strokes = HashMap<Int, MutableList<PointF>>()
    private var profilingDataCollector: IProfilingDataCollector? = null
    var firehose = false
        private set

    fun getProcessedTouchContactMetadataProvider() = metadataProvider
    fun getHardwarePenContactIntensityScalarProvider() = scalarProvider
    fun setProfilingDataCollector(collector: IProfilingDataCollector?) { profilingDataCollector = collector }
    fun startFirehoseMode() { firehose = true }
    fun stopFirehoseMode() { firehose = false }

    fun handleTouchContacts(contacts: List<TouchContact>) {
        val state = Handles.get<WorkspaceState>(handle)
        val tool = ToolChanger2Bridge.touchToolOf(handle)
        for (c in contacts) {
            val point = state.toCanvas(c.x, c.y)
            when (c.action) {
                android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_POINTER_DOWN -> strokes[c.pointerId] = mutableListOf(point)
                android.view.MotionEvent.ACTION_MOVE -> strokes[c.pointerId]?.let { stroke ->
                    if (tool is com.norletor.bindings.whiteboard.tools.PanZoomProperties || tool == null) state.pan(stroke.last(), point)
                    stroke += point
                }
                android.view.MotionEvent.ACTION_UP, android.view.MotionEvent.ACTION_POINTER_UP -> strokes.remove(c.pointerId)?.let { stroke ->
                    stroke += point
                    state.endPan()
                    when (tool) {
                        is PenProperties -> state.addInk(stroke, tool.color, tool.thickness, tool.penType, tool.penBehaviour)
                        is com.norletor.bindings.whiteboard.tools.EraserProperties -> state.erase(stroke)
                        is com.norletor.bindings.whiteboard.tools.SelectionProperties -> state.selectAt(point)
                        // a finger that did not move: the engine's tap gesture
                        else -> if (stroke.all { it == stroke[0] }) state.tapAt(point)
                    }
                }
                android.view.MotionEvent.ACTION_CANCEL -> { strokes.clear(); state.endPan() }
            }
        }
    }

    fun dispose() {}
}

/** Turns a MotionEvent into the touch contacts of the frame. */
class MotionEventToTouchFramesConverter(
    private var hardwareToolOverride: IMotionEventHardwareToolOverride?,
    private val toolSenseMetadataProvider: SMARTToolSenseMetadataProvider?
) {
    fun set(override: IMotionEventHardwareToolOverride?) {
        hardwareToolOverride = override
    }

    fun Convert(event: android.view.MotionEvent): List<TouchContact> {
        val action = event.actionMasked
        val actionIndex = event.actionIndex
        return (0 until event.pointerCount).map { i ->
            val a = when {
                action == android.view.MotionEvent.ACTION_POINTER_DOWN || action == android.view.MotionEvent.ACTION_POINTER_UP ->
                    if (i == actionIndex) action else android.view.MotionEvent.ACTION_MOVE
                else -> action
            }
            val toolType = hardwareToolOverride?.getToolTypeOverride(event, i)?.takeIf { it >= 0 } ?: event.getToolType(i)
            TouchContact(event.getPointerId(i), a, event.getX(i), event.getY(i), event.getPressure(i), toolType)
        }
    }
}
