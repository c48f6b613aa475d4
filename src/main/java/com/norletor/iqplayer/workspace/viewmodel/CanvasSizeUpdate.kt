/*
 * Writes the given bounds to the helper's page in a workspace document as an integer width and
 * height.
 */
package com.norletor.iqplayer.workspace.viewmodel

import com.norletor.iqplayer.util.math.SimpleRect
import com.norletor.iqplayer.util.math.height
import com.norletor.iqplayer.util.math.width
import com.norletor.iqplayer.workspace.viewmodel.WorkspaceViewModel.WorkspaceDocumentActionsForPageHelper
import kotlin.math.roundToInt

/**
 * This class updates the page size in the document from the given bounds.
 */
internal class CanvasSizeUpdate(
    private val helper: WorkspaceDocumentActionsForPageHelper,
    private val bounds: SimpleRect,
) {
    operator fun invoke(document: WorkspaceDocument) {
        // Each dimension is rounded to the nearest integer with halves rounding up, so a 100.5 by
        // 49.4 rect becomes 101 by 49.
        document.updatePageSize(
            helper.pageId,
            bounds.width.roundToInt(),
            bounds.height.roundToInt(),
        )
    }
}
