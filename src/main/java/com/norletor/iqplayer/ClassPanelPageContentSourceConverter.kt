/*
 * Exposes a converter as a two-argument function that turns lab page content into a page content
 * source for the given page id, leaving all work to the wrapped converter.
 */
package com.norletor.iqplayer

import com.norletor.iqplayer.labconversion.adapter.LabPageContentToPageContentSourceConverter
import com.norletor.iqplayer.labconversion.domain.LabPageContent
import com.norletor.iqplayer.lesson.domain.PageContentSource
import java.util.UUID

internal class ClassPanelPageContentSourceConverter(
    private val converter: LabPageContentToPageContentSourceConverter
) : (UUID, LabPageContent) -> PageContentSource {
    override fun invoke(pageId: UUID, content: LabPageContent): PageContentSource {
        return converter.convert(pageId, content)
    }
}
