/*
 * Suspends to fetch an annotation image from the view model's image provider, passing the image
 * ID, the annotation and the helper's current page title.
 */
package com.norletor.iqplayer.workspace.viewmodel

import com.norletor.iqplayer.lesson.domain.PageAnnotation
import com.norletor.iqplayer.preview.domain.ProvidedImage
import com.norletor.iqplayer.workspace.viewmodel.WorkspaceViewModel.WorkspaceDocumentActionsForPageHelper
import java.util.UUID
import kotlinx.coroutines.flow.first

// Fetches the annotation image, using the current page title.
internal class AnnotationImageFetcher(
    private val helper: WorkspaceDocumentActionsForPageHelper,
    private val model: WorkspaceViewModel,
    private val imageId: UUID,
    private val annotation: PageAnnotation,
) {
    suspend operator fun invoke(): ProvidedImage {
        // Reads only the first emitted title, waiting until one arrives, and turns null into an
        // empty string.
        val pageTitle = helper.pageTitle.first().orEmpty()
        return model.imageProvider.fetchAnnotationImage(imageId, pageTitle, annotation)
    }
}
