package com.norletor.iqplayer.cwb.sharedadapter

import com.norletor.iqplayer.util.math.SimplePoint
import java.util.UUID

/**
 * Key read by the default widgetId getter. A missing key gives a null widgetId; a value that is
 * not a valid UUID string makes UUID.fromString throw IllegalArgumentException.
 */
private const val WIDGET_ID_PROPERTY_KEY = "widgetId"
private const val LINK_PROPERTY_KEY = "shortcut"
private const val LAUNCH_METHOD_CORNER_ICON_VALUE = "0"
private const val LINK_LAUNCH_PROPERTY_KEY = "shortcutArea"
private const val SOUND_PROPERTY_KEY = "soundtokenid"
private const val SOUND_LAUNCH_PROPERTY_KEY = "soundlaunch"
private const val UNSUPPORTED_PROPERTY_KEY = "unsupported"

/**
 * View of an annotation record held through a native handle. The clone methods return new records
 * rather than changing this one. Because takeHandle clears the handle from this object, it is
 * meant to be the last call made on a record. lock is a set of bit flags, not a single state
 * value, and the image size describes the content, not the record.
 */
interface AnnotationRecord {
    /**
     * Retrieves the native handle, and clears it from this Kotlin object
     */
    fun takeHandle(): Long

    /**
     * Creates a clone of this record
     */
    fun clone(): AnnotationRecord

    /**
     * Copies this annotation record and replaces the locking flags with the new ones
     */
    fun cloneWithLock(lockState: Int): AnnotationRecord

    /**
     * Clones the annotation record and sets isInfiniteCloner to [isInfiniteCloner]
     */
    fun cloneWithInfiniteCloner(isInfiniteCloner: Boolean): AnnotationRecord

    /**
     * Clones the annotation record and replaces each image id with a nil UUID
     */
    fun cloneWithNullImageIds(): AnnotationRecord

    /**
     * Returns a transformation function that maps a point in the contentSpace to otherSpace represented in px.
     * otherSpace is defined only by assets included in this record (electronic asset or image for now) and contentSpace
     */
    val transform: (SimplePoint) -> SimplePoint?

    /**
     * Returns the associated widgetId, or null if none is associated.
     */
    val widgetId: UUID?
        get() = properties[WIDGET_ID_PROPERTY_KEY]?.let { UUID.fromString(it) }

    /**
     * Returns a map of all the properties saved in the record, mapped the following way:
     *
     * property key -> property value
     */
    val properties: Map<String, String>

    /**
     * Returns the unique identifier of this record.
     */
    val id: UUID

    /**
     * Returns true if this annotation represents an infinite cloner object.
     */
    val isInfiniteCloner: Boolean

    /**
     * Returns the z index of this record.
     */
    val zIndex: Double

    /**
     * Returns the list of child records for this record.
     */
    val children: List<AnnotationRecord>

    /**
     * Returns the width of the content associated to this record, this is not the width of the annotation record itself.
     */
    val imageWidth: Double?

    /**
     * Returns the height of the content associated to this record, this is not the height of the annotation record itself.
     */
    val imageHeight: Double?

    /**
     * Returns the set of Ids of all the images associated to this annotation record.
     */
    val imageIds: Set<UUID>

    /**
     * Returns the set of Ids of all supported resources associated to this annotation record.
     */
    val supportedResourceIds: Set<UUID>

    /**
     * Returns bit flags representing a record's locked state
     */
    val lock: Int

    /**
     * Returns true if the annotation record is marked for delete-locking.
     */
    val isDeleteLocked: Boolean
}
