/*
 * Describes a single annotation change on a page, with an optional originator id and an optional
 * record handle.
 */
package com.norletor.iqplayer.workspace.viewmodel

import com.norletor.bindings.cwbdocument.AnnotationRecordHandle
import java.util.UUID

data class AnnotationChangeEvent(
    val isEcho: Boolean,
    val changeType: AnnotationChangeType,
    val pageId: UUID,
    val annotationId: UUID,
    val originatorId: UUID?,
    val record: AnnotationRecordHandle?
)
