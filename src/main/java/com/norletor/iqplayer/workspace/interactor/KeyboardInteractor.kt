/*
 * Forwards keyboard input (key events, typed characters and text replacements) directly to the
 * workspace view, and reads zoom and viewport from the workspace. It also publishes
 * annotation-modified notifications as actions on a shared flow. A collector of that flow applies
 * each action to the view model, so the notification reaches the view model only when that
 * collector runs it.
 */
package com.norletor.iqplayer.workspace.interactor

import android.view.KeyEvent
import com.norletor.bindings.cwbdocument.AnnotationRecordHandle
import com.norletor.bindings.whiteboard.IWorkspace
import com.norletor.bindings.whiteboard.WorkspaceView
import com.norletor.iqplayer.workspace.ui.WorkspaceUI
import com.norletor.iqplayer.workspace.viewmodel.AnnotationChangeEvent
import com.norletor.iqplayer.workspace.viewmodel.AnnotationChangeType
import com.norletor.iqplayer.workspace.viewmodel.WorkspaceViewModel
import java.util.UUID
import java.util.concurrent.Future
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Dispatches key events to the workspace view, and informs observers of the annotation
 * changes in the workspace that result from such a dispatch.
 */
class KeyboardInteractor(
    private val workspace: IWorkspace,
    private val workspaceView: WorkspaceView,
    // TODO be nice to minimize this
    private val workspaceDocument: WorkspaceUI.WorkspaceDocumentImpl,
    private val workspaceViewModelActions: MutableSharedFlow<(WorkspaceViewModel) -> Unit>,
    val clearSelection: () -> Future<Void>
) {

    /**
     * Returns whatever the view reports for the event, with no filtering by key or modifier here.
     */
    fun dispatchModifierKeyEvent(keyEvent: KeyEvent): Boolean {
        return workspaceView.dispatchKeyEvent(keyEvent)
    }

    fun dispatchCharacter(c: Char) {
        workspaceView.dispatchCharacter(c)
    }

    fun dispatchTextReplacement(beforeCaret: Int, afterCaret: Int, text: String) {
        workspaceView.dispatchTextReplacement(beforeCaret, afterCaret, text)
    }

    fun getCurrentZoomLevel() = workspace.getAbsoluteZoom().get().toFloat()

    fun getCurrentViewport() = workspace.getCurrentViewportInCanvasCoordinate().get()

    /**
     * Fetches the annotation's record for the open page, then queues a view-model action that
     * reports it as modified, not as an echo and with no originator. With a null openPageId
     * nothing is fetched, and the queued action does nothing.
     */
    fun emitAnnotationChangeEvent(annotationId: UUID, openPageId: UUID?) {
        // TODO there is a risk that the fetching will not be instant: observer should know this
        // and handle it

        var annotationRecordHandle: AnnotationRecordHandle?  = null
        workspaceView.executeDirectly {
            openPageId?.let {
                // The handle is stored in a captured var, so the queued action reads whatever has
                // been assigned by the time a collector runs it, or null.
                annotationRecordHandle = workspaceDocument.annotationById(it,annotationId).get()
            }
        }

        // tryEmit does not suspend, so this method can be called outside a coroutine.
        workspaceViewModelActions.tryEmit({
            openPageId?.let { pageId ->
                it.whiteboardListener.onAnnotationChanged(
                    AnnotationChangeEvent(
                        isEcho = false,
                        changeType = AnnotationChangeType.ANNOTATION_MODIFIED_CHANGE,
                        pageId = pageId,
                        annotationId = annotationId,
                        originatorId = null,
                        record = annotationRecordHandle
                    )
                )
            }
        })
    }

    /**
     * Builds a copy of keyEvent that differs only in its action and keeps the key code, timing,
     * repeat count, meta state, device, scan code, flags and source. For example, a down event can
     * become the matching up event.
     */
    fun cloneWithNewAction(keyEvent: KeyEvent, newAction: Int) =
        KeyEvent(
            keyEvent.downTime,
            keyEvent.eventTime,
            newAction,
            keyEvent.keyCode,
            keyEvent.repeatCount,
            keyEvent.metaState,
            keyEvent.deviceId,
            keyEvent.scanCode,
            keyEvent.flags,
            keyEvent.source
        )
}
