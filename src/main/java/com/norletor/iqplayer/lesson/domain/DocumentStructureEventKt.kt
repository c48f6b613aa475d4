/*
 * Builds a DocumentStructureSnapshot from page groups passed as varargs, keeping their order.
 */
@file:JvmName("DocumentStructureEventKt")

package com.norletor.iqplayer.lesson.domain

fun DocumentStructureSnapshot(vararg groups: DocumentStructurePageGroup) =
    DocumentStructureSnapshot(groups.toList())
