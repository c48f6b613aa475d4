/*
 * Predicate that matches an added-ink action to one annotation record when their record ids are
 * equal, usable as a filter over ink actions.
 */
package com.norletor.bindings.magicmarker

import com.norletor.bindings.cwbdocument.AnnotationRecordHandle
import com.norletor.bindings.magicmarker.models.RecognizedInkActionInkAdded

internal class RecordIdMatcher(
    private val record: AnnotationRecordHandle
) : (RecognizedInkActionInkAdded) -> Boolean {
    override fun invoke(ink: RecognizedInkActionInkAdded): Boolean {
        return ink.record.id == record.id
    }
}
