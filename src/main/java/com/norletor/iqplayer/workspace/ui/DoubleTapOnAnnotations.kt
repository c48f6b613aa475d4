/*
 * Handles a double tap on annotations when it is invoked with the workspace view model. If text
 * editing is allowed, it starts the text editor at the tap point, builds a keyboard interactor,
 * view model and UI on WorkspaceUI, and shows the keyboard over the annotations' bounding
 * rectangle. A coroutine in WorkspaceUI's scope then polls until editing ends and hides the
 * keyboard unless editing was ended by force. It then reports the edited annotation for the open
 * page.
 */
package com.norletor.iqplayer.workspace.ui

import android.graphics.PointF

import androidx.lifecycle.LifecycleOwner

import com.norletor.bindings.whiteboard.IAnnotationList
import com.norletor.bindings.whiteboard.IAnnotationProperties
import com.norletor.bindings.whiteboard.IDoubleTapGestureListener
import com.norletor.commonplayer.util.kotlin.launchAndLogError
import com.norletor.iqplayer.workspace.interactor.KeyboardInteractor
import com.norletor.iqplayer.workspace.viewmodel.KeyboardViewModel
import com.norletor.iqplayer.workspace.viewmodel.WorkspaceViewModel

import kotlinx.coroutines.delay

internal class DoubleTapOnAnnotations(
    private val args : IDoubleTapGestureListener.DoubleTapOnAnnotationsArgs?,
    private val workspaceUI: WorkspaceUI,
    private val lifecycleOwner: LifecycleOwner
) : (WorkspaceViewModel) -> Unit {
    override fun invoke(it: WorkspaceViewModel) {
        // Null arguments or a null annotation list end the action with no effect.
        val annotationList: IAnnotationList = args?.getAnnotationList() ?: return
        // Text editing only starts when the annotations allow operation 14
        if (!annotationList.isOperationAvailable(14)) {
            return
        }
        // The id of the first annotation's properties names the edited annotation, both for the
        // attribution update and for the final modification report.
        val uuid =
            (annotationList.getProperties().get(0) as IAnnotationProperties).id()
        workspaceUI.workspace.getTextEditor().startEditing(
            annotationList,
            PointF(args!!.getX(), args.getY())
        )
        val keyboardInteractor = KeyboardInteractor(
            workspaceUI.workspace,
            workspaceUI.workspaceView,
            workspaceUI.workspaceDocument,
            workspaceUI.workspaceViewModelActions,
            {
                // Clears the workspace selection when the interactor calls this back.
                workspaceUI.workspace.clearSelection()
            }
        )
        val keyboardViewModel = KeyboardViewModel(
            keyboardInteractor,
            {
                workspaceUI.viewModel.attributionMenu?.updateAnnotationAttribution(uuid)
            }
        )
        workspaceUI.keyboardUI = KeyboardUI(
            workspaceUI.scope,
            lifecycleOwner,
            workspaceUI.commandBarHelper,
            keyboardViewModel,
            KeyboardAnchorView(workspaceUI.activityBinding).also {
                // Key presses on the anchor view go straight to the keyboard view model.
                it.keyboardListener = keyboardViewModel::handleKeyPress
            }
        )
        workspaceUI.keyboardUI!!.showKeyboard(
            annotationList.getBoundingRect()
        )
        // Checks every 100 ms, so the report below waits for the text editor to say editing has
        // stopped.
        workspaceUI.scope.launchAndLogError {
            // Wait until the text editor finishes editing
            while (workspaceUI.workspace.getTextEditor().isEditingInProgress().get()) {
                delay(100)
            }
            if(!workspaceUI.forcedEndTextEditing) {
                workspaceUI.keyboardUI!!.hideKeyboard(true)
            }
            // The flag is cleared in both cases, so the next edit starts with it false.
            workspaceUI.forcedEndTextEditing = false

            keyboardViewModel.updateAnnotationOnModification(
                uuid,
                workspaceUI._openPageId.value
            )
        }
    }
}
