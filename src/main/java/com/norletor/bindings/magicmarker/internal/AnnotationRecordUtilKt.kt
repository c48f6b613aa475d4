@file:JvmName("AnnotationRecordUtilKt")

package com.norletor.bindings.magicmarker.internal

import com.norletor.bindings.cwbdocument.AnnotationRecordHandle

import java.util.UUID

private const val TAG = "AnnotationRecordUtil"

/**
 * Helper to return all of the children that don't match the given id.
 */
fun AnnotationRecordHandle.childrenNot(id: UUID): List<AnnotationRecordHandle> {
    // This builds a new list in the original order and leaves children untouched. Every child with
    // a matching id is dropped. If none matches, all children are returned.
    val newTargets = mutableListOf<AnnotationRecordHandle>()
    children.forEach {
        if (it.id != id)
            newTargets.add(it)
    }

    return newTargets
}
