package com.norletor.iqplayer.workspace.viewmodel

import java.util.UUID

/**
 * Remove a widget for this [pageId].
 */
data class RemovePageWidgetEvent(val pageId: UUID) : WidgetEvent()
