package com.norletor.bindings.cwbdocument

import java.util.UUID

/** Reads the images of image annotation records. */
object ImageAnnotationRecordHelper {
    /** The image ids of the record and of all its children. */
    @JvmStatic
    fun getAllImageResources(record: AnnotationRecordHandle): List<UUID> = record.allImageResourceIds.toList()

    /** The record's own width, or -1 when it shows no image. */
    @JvmStatic
    fun getImageWidth(record: AnnotationRecordHandle): Double = if (record.imageResourceIds.isEmpty()) -1.0 else record.size.width

    /** The record's own height, or -1 when it shows no image. */
    @JvmStatic
    fun getImageHeight(record: AnnotationRecordHandle): Double = if (record.imageResourceIds.isEmpty()) -1.0 else record.size.height

    /** Drops the image ids of the record and of all its children. */
    @JvmStatic
    fun setAllImageResourcesNull(record: AnnotationRecordHandle) = record.resetAllImageResourceIds()
}

/** Reads the children of group records. */
object ParentAnnotationRecordHelper {
    /** The record's children, or null when it has none. */
    @JvmStatic
    fun getChildAnnotations(record: AnnotationRecordHandle): List<AnnotationRecordHandle>? = record.children.ifEmpty { null }
}
