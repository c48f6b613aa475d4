/*
 * The two actions an InteractiveWidgetEvent can record.
 */
package com.norletor.iqplayer.lesson.domain

enum class InteractiveWidgetEventType {
    OPENED,
    CLOSED
}
