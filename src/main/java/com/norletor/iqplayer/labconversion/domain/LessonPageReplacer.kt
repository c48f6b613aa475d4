/*
 * Writes new content into an existing lesson page in place: it looks up the interactive page by id
 * and hands it the new content source.
 */
package com.norletor.iqplayer.labconversion.domain

import com.norletor.iqplayer.lesson.domain.InteractiveLesson
import com.norletor.iqplayer.lesson.domain.PageContentSource
import java.util.UUID

class LessonPageReplacer(private val lesson: InteractiveLesson) {
    suspend fun replacePageWithNewPageContentSource(pageId: UUID, pageContentSource: PageContentSource) {
        val interactivePage = lesson.getInteractivePage(pageId)
        interactivePage.editPageContent(pageContentSource)
    }
}
