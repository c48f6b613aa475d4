package com.norletor.iqplayer.workspace.viewmodel

import com.norletor.iqplayer.attribution.AttributionInteractor
import java.util.UUID

/**
 * This function object takes a page ID and passes it to the controller as the
 * attribution page, or clears it when there is no lesson.
 *
 * @param controller Interactor for updating the attribution page.
 */
internal class AttributionPageUpdate(
    private val controller: AttributionInteractor,
) {
    /**
     * Sets the page ID of the attribution.
     *
     * @param lessonId The UUID of the attribution lesson, or null if there is none.
     * @param pageId The UUID of the page to be set as the attribution page.
     */
    suspend operator fun invoke(lessonId: UUID?, pageId: UUID?) {
        // Without a lesson the attribution page is always cleared, whatever pageId is. With a
        // lesson, pageId is passed on as given, even when it is null.
        when {
            lessonId != null -> controller.setAttributionPageId(pageId)
            else -> controller.setAttributionPageId(null)
        }
    }
}
