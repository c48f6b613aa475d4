/*
 * Identifies the widget that an action refers to.
 */
package com.norletor.iqplayer.cwb.sharedadapter

import java.util.UUID

data class WidgetAction(val widgetId: UUID)
