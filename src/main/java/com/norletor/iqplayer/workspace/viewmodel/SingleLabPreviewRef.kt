package com.norletor.iqplayer.workspace.viewmodel

import java.util.UUID

/**
 * Reference to the (singular) preview of the lab, represented by both an id in the lab and
 * the id of the widget associated with it.
 */
data class SingleLabPreviewRef(val labPreviewId: UUID? = null,
                               val widgetId: UUID? = null)
