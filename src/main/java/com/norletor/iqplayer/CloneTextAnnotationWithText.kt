/*
 * Clones a page annotation with new text through the recognition engine, or returns null when it
 * cannot.
 */
package com.norletor.iqplayer

import com.norletor.bindings.cwbdocument.CwbAnnotationRecordHandle
import com.norletor.bindings.magicmarker.RecognitionEngine
import com.norletor.iqplayer.lesson.domain.PageAnnotation

internal object CloneTextAnnotationWithText : Function2<PageAnnotation, String, PageAnnotation?> {
    override fun invoke(annotation: PageAnnotation, text: String): PageAnnotation? {
        // Only CWB annotation records can be cloned with new text
        if (annotation.record !is CwbAnnotationRecordHandle) {
            // Any other record type yields null rather than an error.
            return null
        }
        // A null from the engine also yields null; otherwise the clone is wrapped in a new page
        // annotation.
        return RecognitionEngine.cloneTextAnnotationWithText(record = annotation.record, text = text)?.let { PageAnnotation(record = it) }
    }
}
