/*
 * Delegates to a PreparedPageContentProvider to build a template page content source from a
 * container id and a page content id.
 */
package com.norletor.iqplayer.lesson.domain

import com.norletor.iqplayer.preview.domain.PreparedPageContentProvider

internal class LessonNavigatorAddTemplateToOpenPage(
    private val receiver: PreparedPageContentProvider,
) {
    operator fun invoke(containerId: String, pageContentId: String): PageContentSource {
        return receiver.createTemplatePage(containerId, pageContentId)
    }
}
