/*
 * Widget event that names its target page by the UUID pageId.
 */
package com.norletor.iqplayer.workspace.viewmodel

import java.util.UUID

data class ChangePageWidgetEvent(val pageId: UUID) : WidgetEvent()
