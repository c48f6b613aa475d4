/*
 * Identifies one HTML widget by UUID, with its type, version and store strings.
 */
package com.norletor.iqplayer.workspace.viewmodel

import java.util.UUID

internal data class HtmlWidgetConfig(
    val widgetId: UUID,
    val type: String,
    val version: String,
    val store: String,
)
