package com.norletor.iqplayer.workspace.viewmodel

import com.norletor.iqplayer.lesson.domain.DocumentStructureSnapshot
import java.util.UUID

// The given id comes first, then the matching page and its next and previous neighbours.
internal fun prioritizedPageIds(
    documentId: UUID?,
    pendingActivePageId: UUID?,
    structureSnapshot: DocumentStructureSnapshot,
): List<UUID> {
    // If no page matches, the index is -1, so only the first page is added.
    val currentIndex = structureSnapshot.pages.indexOfFirst { it.pageId == pendingActivePageId }
    // Offsets give current, next, previous; e.g. index 3 yields pages 3, 4, 2. Out-of-range
    // neighbours are skipped.
    return listOfNotNull(documentId) + listOf(0, 1, -1).mapNotNull { offset ->
        structureSnapshot.pages.getOrNull(currentIndex + offset)?.pageId
    }
}
