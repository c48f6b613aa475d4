/*
 * Predicate that matches an added-ink action to one annotation record by equal ids, with the same
 * check as RecordIdMatcher.
 */
package com.norletor.bindings.magicmarker

import com.norletor.bindings.cwbdocument.AnnotationRecordHandle
import com.norletor.bindings.magicmarker.models.RecognizedInkActionInkAdded

internal class RecordIdMatcherAlt(
    private val record: AnnotationRecordHandle
) : (RecognizedInkActionInkAdded) -> Boolean {
    override fun invoke(ink: RecognizedInkActionInkAdded): Boolean {
        return ink.record.id == record.id
    }
}
