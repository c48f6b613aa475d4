/*
 * No-op PageForegroundEditor reached through EmptyPageContentEditor; adding, updating or removing
 * an annotation has no effect and never fails.
 */
package com.norletor.iqplayer

import com.norletor.iqplayer.document.domain.PageForegroundEditor
import com.norletor.iqplayer.lesson.domain.PageAnnotation
import java.util.UUID

internal object EmptyPageForegroundEditor : PageForegroundEditor {

    override fun addAnnotation(source: String?, annotation: PageAnnotation) {
    }

    override fun updateAnnotation(source: String?, annotation: PageAnnotation) {
    }

    override fun removeAnnotation(source: String?, id: UUID) {
    }

}
