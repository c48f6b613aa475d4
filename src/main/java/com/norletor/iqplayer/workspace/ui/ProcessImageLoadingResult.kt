/*
 * Resolves the lesson resource for an image id and has the loading result process its buffer from
 * that resource, limited to the given maximum texture size. Failures are logged and not thrown,
 * except cancellation.
 */
package com.norletor.iqplayer.workspace.ui

import com.norletor.bindings.whiteboard.document.IImageLoadingResult
import java.util.UUID
import java.util.concurrent.CancellationException
import timber.log.Timber

internal suspend fun processImageLoadingResult(
    ui: WorkspaceUI,
    imageId: UUID,
    result: IImageLoadingResult,
    maxTextureSizeWidth: Int,
    maxTextureSizeHeight: Int
) {
    try {
        val lessonResource = ui.viewModel.workspace.resolveResource(
            imageId
        )
        result.processBuffer(
            lessonResource,
            ui.viewModel.resourceReader,
            ui.applicationContext,
            maxTextureSizeWidth,
            maxTextureSizeHeight
        )
    } catch (t: Throwable) {
        // Catching CancellationException would keep the coroutine from cancelling, so it alone is
        // rethrown.
        when (t) {
            is CancellationException -> {
                //cancellation exception can not be handled. propagate here
                throw t
            }
            else -> Timber.e(t)
        }
    }
}
