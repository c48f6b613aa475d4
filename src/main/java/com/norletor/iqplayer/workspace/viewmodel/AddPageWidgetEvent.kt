package com.norletor.iqplayer.workspace.viewmodel

import com.norletor.iqplayer.util.math.SimpleRect
import java.util.UUID

/**
 * Represents an event where a widget is to be added to a page.
 */
internal data class AddPageWidgetEvent(
    /**
     * The id of the page that is associated with the request.
     */
    val pageId: UUID,
    /**
     * The bounds of the page.
     */
    val bounds: SimpleRect,
    /**
     * The bounds of the visible viewport.
     */
    val viewport: SimpleRect,
    /**
     * The bounds of the screen shade, or null if there is none.
     */
    val screenShade: SimpleRect?
) : WidgetEvent()
