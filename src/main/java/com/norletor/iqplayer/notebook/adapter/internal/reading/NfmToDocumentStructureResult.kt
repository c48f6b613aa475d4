/*
 * Pairs the built structure snapshot with each page id's group and page indices in the manifest.
 */
package com.norletor.iqplayer.notebook.adapter.internal.reading

import com.norletor.iqplayer.lesson.domain.DocumentStructureSnapshot
import java.util.UUID

internal data class NfmToDocumentStructureResult(
    val snapshot: DocumentStructureSnapshot,
    val pageLocationByPageId: Map<UUID, NfmPageLocation>,
)
