/*
 * Edits the annotation map it is given, which PageContentDataEditor shares with PageContentData.
 * Add and update both store by annotation id, so each one inserts or replaces. Removing an absent
 * id does nothing, and source is ignored.
 */
package com.norletor.iqplayer.notebook.adapter.internal

import com.norletor.iqplayer.document.domain.PageForegroundEditor
import com.norletor.iqplayer.lesson.domain.PageAnnotation
import java.util.UUID

internal class PageForegroundDataEditor(
    private val annotations: MutableMap<UUID, PageAnnotation>
) : PageForegroundEditor {

    override fun addAnnotation(source: String?, annotation: PageAnnotation) {
        annotations[annotation.id] = annotation
    }

    override fun updateAnnotation(source: String?, annotation: PageAnnotation) {
        annotations[annotation.id] = annotation
    }

    override fun removeAnnotation(source: String?, id: UUID) {
        annotations.remove(id)
    }
}
