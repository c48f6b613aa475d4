package com.norletor.bindings.cwbdocument

import java.util.UUID

/** A page style record of the whiteboard engine: the background that pages with its id share. */
interface PageStyleRecordHandle : RecordHandle {
    override fun clone(): PageStyleRecordHandle

    var background: Brush?
    var id: UUID
}

/** The id of the style's background image, when its background is an image brush; null otherwise. */
val PageStyleRecordHandle.backgroundImageId: UUID?
    get() = (background as? ImageBrush)?.identifier()?.let { runCatching { UUID.fromString(it) }.getOrNull() }
