/*
 * Wraps an optional page group and an optional page; both default to null.
 */
package com.norletor.iqplayer.lesson.domain

data class DocumentStructureItem(
    val pageGroup: DocumentStructurePageGroup? = null,
    val page: DocumentStructurePage? = null,
)
