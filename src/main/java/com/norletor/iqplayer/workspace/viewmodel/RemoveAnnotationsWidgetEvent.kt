package com.norletor.iqplayer.workspace.viewmodel

import java.util.UUID

/**
 * For the widget with specified [pageId], remove annotation(s) identified by [annotationIds].
 * [batchId] is optional.
 */
data class RemoveAnnotationsWidgetEvent(val pageId: UUID,
                                        val batchId: Int?,
                                        val annotationIds: List<UUID>) : WidgetContentEvent()
