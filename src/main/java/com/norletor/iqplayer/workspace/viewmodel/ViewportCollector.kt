/*
 * Passes the value of each marked rectangle to the helper and discards its source mark.
 */
package com.norletor.iqplayer.workspace.viewmodel

import com.norletor.iqplayer.lesson.domain.SourceMarked
import com.norletor.iqplayer.util.math.SimpleRect

internal class ViewportCollector(
    private val helper: WorkspaceViewModel.WorkspaceDocumentActionsForPageHelper
) {
    suspend operator fun invoke(value: SourceMarked<SimpleRect>) {
        // Rectangles from every source are forwarded.
        helper.emitViewport(value.value)
    }
}
