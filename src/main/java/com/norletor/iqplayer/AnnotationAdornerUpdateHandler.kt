/*
 * Callback that refreshes an optional attribution menu for one reported annotation id.
 */
package com.norletor.iqplayer

import com.norletor.iqplayer.attribution.viewmodel.AttributionMenuViewModel
import java.util.UUID

internal class AnnotationAdornerUpdateHandler(
    private val attributionMenu: AttributionMenuViewModel?
) : Function1<List<UUID>?, Unit> {
    override fun invoke(annotationIds: List<UUID>?) {
        // Null, empty or multi-id lists, or no menu, are silently ignored.
        if (annotationIds != null && annotationIds.count() == 1 && attributionMenu != null) {
            attributionMenu.updateAttributionUi(annotationIds.first())
        }
    }
}
