/*
 * Describes one page by id, editable title, ordering index and its group's id.
 */
package com.norletor.iqplayer.lesson.domain

import java.util.UUID

data class DocumentStructurePage(
    val pageId: UUID,
    var title: String,
    val index: Double,
    val groupId: UUID,
)
