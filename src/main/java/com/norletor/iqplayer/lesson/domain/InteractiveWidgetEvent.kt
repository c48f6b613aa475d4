/*
 * Represents one open or close action on an interactive widget; the companion builders fix the
 * event type, so callers pass only the widget kind, control id and UUID.
 */
package com.norletor.iqplayer.lesson.domain

import java.util.UUID

data class InteractiveWidgetEvent(
    val type: InteractiveWidgetEventType,
    val widgetType: WidgetType,
    val controlId: String,
    val widgetId: UUID,
) {
    companion object {
        /**
         * Same as getClosedEvent except that the type is OPENED.
         */
        fun getOpenedEvent(widgetType: WidgetType, controlId: String, widgetId: UUID) = InteractiveWidgetEvent(
            InteractiveWidgetEventType.OPENED,
            widgetType,
            controlId,
            widgetId
        )

        fun getClosedEvent(widgetType: WidgetType, controlId: String, widgetId: UUID) = InteractiveWidgetEvent(
            InteractiveWidgetEventType.CLOSED,
            widgetType,
            controlId,
            widgetId
        )
    }
}
