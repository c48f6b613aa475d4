/*
 * Predicate that tells whether an added-ink action belongs to a removed annotation, by comparing
 * the ink's record id with the annotation's id.
 */
package com.norletor.bindings.magicmarker

import com.norletor.bindings.magicmarker.models.RecognizableAnnotation
import com.norletor.bindings.magicmarker.models.RecognizableAnnotationRemoved
import com.norletor.bindings.magicmarker.models.RecognizedInkActionInkAdded

internal class AnnotationIdMatcher(
    private val recognizableAnnotation: RecognizableAnnotation
) : (RecognizedInkActionInkAdded) -> Boolean {
    override fun invoke(ink: RecognizedInkActionInkAdded): Boolean {
        val a = ink
            .record.id
        // The cast runs on every call, so an annotation that is not a
        // RecognizableAnnotationRemoved throws ClassCastException.
        val b =
            (recognizableAnnotation as RecognizableAnnotationRemoved)
                .annotationId
        return a == b
    }
}
