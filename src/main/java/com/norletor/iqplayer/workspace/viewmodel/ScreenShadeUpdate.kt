package com.norletor.iqplayer.workspace.viewmodel

import com.norletor.iqplayer.util.math.SimpleRect
import com.norletor.iqplayer.workspace.viewmodel.WorkspaceViewModel.WorkspaceDocumentActionsForPageHelper

/**
 * This class updates the page screen shade in the document.
 */
internal class ScreenShadeUpdate(
    private val helper: WorkspaceDocumentActionsForPageHelper,
    private val screenShade: SimpleRect?,
) {
    /**
     * The rectangle is stored exactly as given; unlike the page size, it is not rounded.
     */
    operator fun invoke(document: WorkspaceDocument) {
        document.updatePageScreenShade(helper.pageId, screenShade)
    }
}
