package com.norletor.iqplayer.lesson.domain

import com.norletor.iqplayer.util.math.SimpleRect
import kotlinx.coroutines.flow.Flow
import java.util.UUID

/**
 * Represents a page in an interactive lesson.
 * Provides reactive access to page content updates, widget events, and viewport changes.
 */
interface InteractivePage {
    /**
     * Updates the content of this page with the provided [PageContentSource].
     *
     * @param contentSource The source containing all data required to replace page content.
     */
    suspend fun editPageContent(contentSource: PageContentSource)

    /**
     * Returns a [Flow] of page content events.
     */
    val pageContentEvents: Flow<PageContentEvent>

    /**
     * Returns a [Flow] of active widget events for this page.
     */
    val activeWidgetEvents: Flow<InteractiveWidgetEvent>

    /**
     * Returns a [Flow] of viewport updates for this page.
     */
    val viewports: Flow<SimpleRect>

    /**
     * Returns an [InteractiveWidget] associated with the given [widgetControlId] and [widgetType].
     *
     * @param widgetControlId Identifier of the widget control.
     * @param widgetType Type of the widget.
     */
    fun getInteractiveWidget(widgetControlId: String, widgetType: WidgetType): InteractiveWidget

    /**
     * Opens a widget of the given [type].
     *
     * @param widgetId Identifier of the widget.
     * @param type Type of widget to be opened.
     */
    fun openInteractiveWidget(widgetId: UUID, type: WidgetType) : String

    /**
     * Sets the viewport (visible rectangle) for this page.
     *
     * @param viewport The new viewport rectangle.
     */
    fun setViewport(viewport: SimpleRect)
}
