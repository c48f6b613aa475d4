/*
 * Bundles what an update needs: the page editor, UUID lookups for SVG ids and image names, a
 * callback that records new SVG ids, the annotation, its parent updates, and an insertion-index
 * function.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document

import com.norletor.iqplayer.lesson.domain.WidgetInfo
import com.norletor.iqplayer.notebook.adapter.SvgPageEditor
import java.util.UUID

internal data class LppUpdateContext(
    val svgPageEditor: SvgPageEditor,
    val svgIdProvider: (UUID) -> String?,
    val svgIdAdder: (UUID, String) -> Unit,
    val imageNameProvider: (UUID) -> String?,
    val lppAnnotation: LppAnnotation,
    val parents: List<LppUpdate> = emptyList(),
    val widgetInfo: WidgetInfo?,
    val addonWidgetData: LppAddonWidgetData?,
    val insertionIndex: (Double) -> Int
)
