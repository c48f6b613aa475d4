/*
 * Event kinds; each matches one DocumentStructureEvent factory method.
 */
package com.norletor.iqplayer.lesson.domain

enum class DocumentStructureEventType {
    SNAPSHOT,
    ADD_PAGE,
    DELETE_PAGE
}
