/*
 * Updates the workspace document's cached record for a page and then reports the page's screen
 * shade to the whiteboard listener. The shade is sent as null when the record marks it as not
 * visible.
 */
package com.norletor.iqplayer.workspace.ui

import com.norletor.bindings.cwbdocument.PageRecordHandle
import com.norletor.iqplayer.util.android.toSimpleRect
import com.norletor.iqplayer.workspace.viewmodel.PageScreenShadeChangeEvent
import com.norletor.iqplayer.workspace.viewmodel.WorkspaceViewModel
import java.util.UUID

/**
 * Purpose : Stores the page record and sends the page screen shade change to the
 * workspace's whiteboard listener
 */
internal class PageScreenShadeNotifier(
    private val workspaceUI: WorkspaceUI,
    private val pageId: UUID,
    private val recordHandle: PageRecordHandle,
    private val updateSourceId: UUID
) : (WorkspaceViewModel) -> Unit {
    override fun invoke(
        viewModel: WorkspaceViewModel
    ) {
        // The record is stored before the event is sent. A listener that reads pageRecordById
        // while handling the event therefore sees the new record.
        workspaceUI.workspaceDocument.pageRecordById[pageId] = recordHandle.clone()
        // The listener is reached through workspaceUI.viewModel. isEcho is true when the update
        // source id counts as external.
        workspaceUI.viewModel.workspace.whiteboardListener.onPageScreenShadeChanged(
            PageScreenShadeChangeEvent(
                pageId = pageId,
                screenShade = recordHandle.screenShade.takeIf { recordHandle.screenShadeVisible }?.toSimpleRect(),
                isEcho = with(workspaceUI) { updateSourceId.isExternalSourceId() }
            )
        )
    }
}
