package com.norletor.iqplayer.workspace.viewmodel

import java.util.UUID

/**
 * Represents an event where a list of html widget annotations is to be
 * added to a page.
 */
internal data class AddAnnotationsWidgetEvent(
    /**
     * The id of the page that is associated with the request.
     */
    val pageId: UUID,
    /**
     * Optional batch id that, in addition to the [pageId], identifies the
     * target of the annotations.
     */
    val batchId: Int?,
    /**
     * The list of annotations to be added.
     */
    val annotations: List<HtmlWidgetsAnnotation>
) : WidgetContentEvent()
