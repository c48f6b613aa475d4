/*
 * Wraps one page's realtime node as typed sub-nodes at fixed paths, all sharing the same
 * SerialLauncher. The paths "t", "m/cv", "m/ss", "b" and "rd" each hold one JSON value, while "f"
 * is a parent whose children are keyed annotations. Setters write through these sub-nodes, and
 * listeners forward their changes. setPageListener merges canvas, screen shade, background and
 * foreground events into one callback as EchoFilterPageUpdate values.
 */
package com.norletor.iqplayer.lpp3.node

import com.norletor.commonplayer.realtime.database.RealtimeNode
import com.norletor.commonplayer.util.kotlin.SerialLauncher
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

class EchoFilterPage(
    pageNode: RealtimeNode,
    serialLauncher: SerialLauncher
) {

    // t
    private val pageTypeNode =
        EchoFilterJsonValueNode(pageNode.getNode("t"), serialLauncher)
    /**
     * A null listener clears the page-type listener instead of installing one.
     */
    fun setPageTypeListener(listener: (suspend (JsonElement?) -> Unit)?) {
        if (listener == null) {
            pageTypeNode.clearValueListener()
            return
        }
        pageTypeNode.setValueListener { listener(it) }
    }


    // m/cv
    private val canvasNode =
        EchoFilterJsonValueNode(pageNode.getNode("m/cv"), serialLauncher)
    suspend fun setCanvas(value: JsonElement) {
        canvasNode.setValue(value)
    }

    // m/ss
    private val screenShadeNode =
        EchoFilterJsonValueNode(pageNode.getNode("m/ss"), serialLauncher)
    suspend fun setScreenShade(value: JsonElement) {
        screenShadeNode.setValue(value)
    }

    // b
    private val backgroundNode =
        EchoFilterJsonValueNode(pageNode.getNode("b"), serialLauncher)
    suspend fun setBackground(value: JsonElement) {
        backgroundNode.setValue(value)
    }

    // rd
    private val redirectNode =
        EchoFilterJsonValueNode(pageNode.getNode("rd"), serialLauncher)
    /**
     * Redirect changes reach callers only through this listener, not through setPageListener.
     */
    fun setRedirectListener(listener: suspend (JsonElement?) -> Unit) {
        redirectNode.setValueListener { listener(it) }
    }

    // f
    private val foregroundNode =
        EchoFilterJsonParentNode(pageNode.getNode("f"), serialLauncher)
    /**
     * Writes a single annotation under "f" by its id, whereas setForeground writes the whole "f"
     * object.
     */
    suspend fun setForegroundAnnotation(annotationId: String, value: JsonElement) {
        foregroundNode.setChildValue(annotationId, value)
    }
    suspend fun setForeground(value: JsonObject) {
        foregroundNode.setValue(value)
    }


    /**
     * A null listener removes the listeners on only the four page sub-nodes; page-type and
     * redirect listeners are left in place.
     */
    fun setPageListener(listener: (suspend (EchoFilterPageUpdate) -> Unit)?) {
        if (listener == null) {
            removePageValueListeners()
            return
        }

        canvasNode.setValueListener { listener(EchoFilterCanvasChanged(it)) }
        screenShadeNode.setValueListener { listener(EchoFilterScreenShadeChanged(it)) }
        backgroundNode.setValueListener { listener(EchoFilterBackgroundChanged(it)) }
        // Callbacks are positional: added, changed, removed, then one signal that the initial
        // annotations are ready.
        foregroundNode.setListeners(
            { id, value -> listener(EchoFilterAnnotationAdded(id, value)) },
            { id, value -> listener(EchoFilterAnnotationChanged(id, value)) },
            { id -> listener(EchoFilterAnnotationRemoved(id)) },
            { listener(EchoFilterInitialAnnotationsReady) }
        )
    }

    private fun removePageValueListeners() {
        canvasNode.clearValueListener()
        screenShadeNode.clearValueListener()
        backgroundNode.clearValueListener()
        foregroundNode.clearListeners()
    }
}
