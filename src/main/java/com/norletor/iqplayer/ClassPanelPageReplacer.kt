/*
 * Suspending function that replaces the lesson page with the given id by a new page content source
 * through the wrapped lesson page replacer.
 */
package com.norletor.iqplayer

import com.norletor.iqplayer.labconversion.domain.LessonPageReplacer
import com.norletor.iqplayer.lesson.domain.PageContentSource
import java.util.UUID

internal class ClassPanelPageReplacer(
    private val replacer: LessonPageReplacer
) : suspend (UUID, PageContentSource) -> Unit {
    override suspend fun invoke(pageId: UUID, source: PageContentSource) {
        replacer.replacePageWithNewPageContentSource(pageId = pageId, pageContentSource = source)
    }
}
