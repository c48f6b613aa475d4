package com.norletor.bindings.cwbdocument

import java.util.UUID

// Bounds of the z-index in v3 records (largest integers a double holds exactly)
const val Z_INDEX_MAX_V3 = 9007199254740991L
const val Z_INDEX_MIN_V3 = -9007199254740991L

/**
 * Only an "unsupported" value of "true", in any case, marks the record; a missing or other value
 * counts as supported.
 */
val AnnotationRecordHandle.isNotSupported: Boolean
    get() = this.property("unsupported")?.toBoolean() ?: false

val AnnotationRecordHandle.isSupported: Boolean
    get() = !isNotSupported

/**
 * A malformed widgetId string makes UUID.fromString throw instead of yielding null.
 */
val AnnotationRecordHandle.widgetId: UUID?
    get() = this.property("widgetId")?.let { UUID.fromString(it) }

val AnnotationRecordHandle.supportedImageResourceIds: Set<UUID>
    get() = if (this.isSupported) this.imageResourceIds else setOf()

val AnnotationRecordHandle.allImageResourceIds: Set<UUID>
    get() = imageResourceIds + children.flatMap { it.allImageResourceIds }

/**
 * Unsupported records add none of their own ids, but their children are still searched.
 */
val AnnotationRecordHandle.allSupportedImageResourceIds: Set<UUID>
    get() = supportedImageResourceIds + children.flatMap { it.allSupportedImageResourceIds }

/**
 * The back-reference id of the record and of each of its children (the notebook id of the annotation
 * it was cloned from), mapped to the id of the record that carries it.
 */
val AnnotationRecordHandle.allBackReferenceIds: Map<String, UUID>
    get() = listOfNotNull(property("backReferenceId")?.let { it to id }).toMap() +
        children.flatMap { it.allBackReferenceIds.toList() }
