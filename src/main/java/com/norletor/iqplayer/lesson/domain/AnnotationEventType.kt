/*
 * Kinds of change an AnnotationEventInfo reports: add, update or remove.
 */
package com.norletor.iqplayer.lesson.domain

enum class AnnotationEventType {
    ADD,
    UPDATE,
    REMOVE
}
