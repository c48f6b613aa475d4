package com.norletor.iqplayer.cwb.sharedadapter

import java.util.UUID

/**
 * backgroundBrushImageId is null for any background that is not an image brush. cloneWithId
 * returns a copy and leaves this style's id unchanged.
 */
interface PageStyleRecord {

    /**
     * Returns the unique identifier of this style record
     */
    val id: UUID

    /**
     * If the [PageStyleRecord] contains an image brush, this returns the ID of the associated image.
     * Otherwise, [null] is returned.
     */
    val backgroundBrushImageId: UUID?

    /**
     * Retrieves the native handle, and clears it from this PageStyleRecord
     */
    fun takeHandle(): Long

    /**
     * Creates a clone of this PageStyleRecord
     */
    fun clone(): PageStyleRecord

    /**
     * Returns a copy of this PageStyleRecord with the given id
     */
    fun cloneWithId(styleId: UUID): PageStyleRecord
}
