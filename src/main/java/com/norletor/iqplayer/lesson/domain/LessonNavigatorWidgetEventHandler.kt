/*
 * Keeps the navigator's shared openWidgetControlIds in step with widget events by adding or
 * removing each event's control id.
 */
package com.norletor.iqplayer.lesson.domain

internal class LessonNavigatorWidgetEventHandler(private val navigator: LessonNavigator) {
    fun handle(event: InteractiveWidgetEvent) {
        if (event.type == InteractiveWidgetEventType.OPENED) {
            navigator.openWidgetControlIds.add(event.controlId)
        } else {
            navigator.openWidgetControlIds.remove(event.controlId)
        }
    }
}
