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
    override fun isPanningOrZooming() = false
    fun dispose() {}
}

class InputSinkBridge(private val handle: Long, private val runner: IWhiteboardMethodRunner) : IInputSink {
    fun dispose() {}
}

class ToolPropertiesQueryBridge(private val handle: Long) : IToolPropertiesQuery {
    fun dispose() {}
}

class WorkspaceCoordinateMapperBridge(private val handle: Long) : IWorkspaceCoordinateMapper {
    override fun getNativeHandle() = handle
    fun dispose() {}
}

/** Keeps the listeners of tool changes; the stand-in's tool only changes when the program says so. */
class ToolChanger2Bridge(private val handle: Long, private val runner: IWhiteboardMethodRunner) : IToolChanger2 {
    private val listeners = CopyOnWriteArrayList<IToolChangeEventListener>()
    var touchTool: com.norletor.bindings.whiteboard.tools.ToolProperties? = null
        private set

    override fun switchTouchToolProperties(properties: com.norletor.bindings.whiteboard.tools.ToolProperties) {
        touchTool = properties
        listeners.forEach { it.OnToolChanged(BaseToolArgs(properties)) }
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
    private val selectionListeners = CopyOnWriteArrayList<IAnnotationSelectionChangedEventListener>()
    private val adornerHandlers = CopyOnWriteArrayList<ISelectionAdornerHandler>()
    var alignment = AdornerAlignment.Right
        private set

    override fun addAdorner(adornerId: Int, image: Bitmap, pressedImage: Bitmap) {
        adorners[adornerId] = false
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
        adornerHandlers.forEach { it.onAdornerPressed(ISelectionAdornerHandler.Args(selection, adornerId)) }
        return true
    }

    /** Tells the listeners the workspace's current selection. */
    fun selectionChanged() {
        val args = IAnnotationSelectionChangedEventListener.Args(Handles.get<WorkspaceState>(handle).selectedAnnotations())
        selectionListeners.forEach { it.onAnnotationSelectionChanged(args) }
    }

    fun dispose() {}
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

    private fun begin(annotations: IAnnotationList) {
        val bridge = annotations as AnnotationListBridge
        val record = bridge.records.firstOrNull { it.type == "text" } ?: return
        editing = record.copy()
        pageId = Handles.get<WorkspaceState>(handle).currentPage
        text = StringBuilder(spanText(record.text.orEmpty()))
    }

    override fun startEditing(annotations: IAnnotationList, viewPoint: PointF) = begin(annotations)

    override fun startNoninteractiveEditing(annotations: IAnnotationList) = begin(annotations)

    override fun startNoninteractiveEditing(annotations: IAnnotationList, space: TextEditorCoordinateSpace, point: PointF) =
        begin(annotations)

    override fun isEditing() = editing != null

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
    }

    fun dispose() {}

    companion object {
        private val SPAN = Regex("(<tspan[^>]*>)([^<]*)(</tspan>)")

        private fun unescape(s: String) = s.replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&")
        private fun escape(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")

        /** The text of the record's innermost span. */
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
