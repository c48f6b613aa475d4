/*
 * Describes a page whose content events and viewports carry a source tag, so that consumers can
 * tell which party produced them. Active widget events stay untagged. Widgets are opened by id and
 * type, and looked up by a control id string and type.
 */
package com.norletor.iqplayer.lesson.domain

import com.norletor.iqplayer.util.math.SimpleRect

import java.util.UUID

import kotlinx.coroutines.flow.Flow

interface SourceMarkedInteractivePage {
    fun openInteractiveWidget(widgetId: UUID, type: WidgetType): String
    fun getInteractiveWidget(widgetControlId: String, widgetType: WidgetType): InteractiveWidget
    suspend fun editPageContent(contentSource: SourceMarkedPageContentSource)

    val pageContentEvents: Flow<SourceMarked<PageContentEvent>>
    val viewports: Flow<SourceMarked<SimpleRect>>
    val activeWidgetEvents: Flow<InteractiveWidgetEvent>

    fun setViewport(viewport: SourceMarked<SimpleRect>)
}
