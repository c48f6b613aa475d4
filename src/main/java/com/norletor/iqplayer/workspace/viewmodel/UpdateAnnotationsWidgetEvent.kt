package com.norletor.iqplayer.workspace.viewmodel

import java.util.UUID

/**
 * For this widget at [pageId], update the given [annotations].
 * [batchId] is optional.
 */
internal data class UpdateAnnotationsWidgetEvent(val pageId: UUID,
                                        val batchId: Int?,
                                        val annotations: List<HtmlWidgetsAnnotation>)
  : WidgetContentEvent()
