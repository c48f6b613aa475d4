/*
 * Carries one annotation change; originator and annotation may be null.
 */
package com.norletor.iqplayer.lesson.domain

import java.util.UUID

data class AnnotationEventInfo(
    val type: AnnotationEventType,
    val annotationId: UUID,
    val originatorId: UUID?,
    val annotation: PageAnnotation?
)
