/*
 * Reads the result's maximum image size, checks that both dimensions are positive, parses the
 * image id, then processes the result on the workspace's load dispatcher.
 */
package com.norletor.iqplayer.workspace.ui

import com.norletor.bindings.whiteboard.document.IImageLoadingResult
import java.util.UUID
import kotlinx.coroutines.withContext

/**
 * Purpose : Request image loading
 *
 * @param result IImageLoadingResult
 *
 */
internal suspend fun requestImageLoading(ui: WorkspaceUI, result: IImageLoadingResult) {
    val maxTextureSizeWidth: Int
    val maxTextureSizeHeight: Int
    with(result.maximumImageSize) {
        maxTextureSizeWidth = x.toInt()
        maxTextureSizeHeight = y.toInt()
        // A size such as 0 by 512 fails here with IllegalArgumentException before any loading
        // starts.
        require(
            maxTextureSizeWidth > 0 && maxTextureSizeHeight > 0
        )
    }

    // A malformed id string also throws here, before the dispatcher switch.
    val imageId = UUID.fromString(result.imageResouceId)

    withContext(ui.loadDispatcher) {
        processImageLoadingResult(
            ui, imageId, result, maxTextureSizeWidth, maxTextureSizeHeight
        )
    }
}
