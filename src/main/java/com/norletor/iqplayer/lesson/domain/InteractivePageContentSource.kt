/*
 * A PageContentSource whose content events come from one page of a lesson and whose resources are
 * resolved by that lesson.
 */
package com.norletor.iqplayer.lesson.domain

import kotlinx.coroutines.flow.Flow
import java.util.UUID

open class InteractivePageContentSource(
    private val lesson: InteractiveLesson,
    pageId: UUID,
) : PageContentSource {
    /**
     * The page is looked up once, at construction.
     */
    override val pageContentEvents: Flow<PageContentEvent> =
        lesson.getInteractivePage(pageId).pageContentEvents

    override suspend fun openResource(resourceId: UUID): LessonResource =
        lesson.resolveResourceId(resourceId)
}
