package com.norletor.iqplayer.workspace.viewmodel

import com.norletor.iqplayer.workspace.viewmodel.WorkspaceViewModel.WorkspaceDocumentActionsForPageHelper
import java.util.UUID

// Resets the snapshot page in the document.
//
internal class SnapshotPageReset(
    private val helper: WorkspaceDocumentActionsForPageHelper,
) {
    operator fun invoke(document: WorkspaceDocument) {
        // Add a temporary page to the document.
        val tempId = UUID.randomUUID()
        // When the page is open, a placeholder page is opened first, so an open page still exists
        // while the current one is removed and re-added.
        if (helper.isOpen) {
            document.addPage(DUMMY_PAGE_ID, tempId)
            document.setOpenPage(DUMMY_PAGE_ID)
        }

        // Remove then add the current page.
        document.removePage(helper.pageId, helper.styleId)
        document.addPage(helper.pageId, helper.styleId)

        if (helper.isOpen) {
            // Set the current page to open then remove the temporary page.
            document.setOpenPage(helper.pageId)
            // Clearing happens after the current page is reopened, so the remove and re-add steps
            // cannot be undone.
            document.clearUndoRedo()
            document.removePage(DUMMY_PAGE_ID, tempId)
        }
    }
}
