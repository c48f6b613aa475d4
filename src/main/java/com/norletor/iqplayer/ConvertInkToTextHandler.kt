/*
 * Forwards an ink-to-text request for an annotation on a page to the workspace view model, passing
 * the annotation's underlying record.
 */
package com.norletor.iqplayer

import com.norletor.iqplayer.lesson.domain.PageAnnotation
import java.util.UUID

internal class ConvertInkToTextHandler(
    private val lessonScopedUI: LessonScopedViewModelsRequiredUI
) : (UUID, PageAnnotation) -> Unit {
    override fun invoke(pageId: UUID, annotation: PageAnnotation) {
        lessonScopedUI.workspace.convertInkToText(pageId = pageId, annotation = annotation.record)
    }
}
