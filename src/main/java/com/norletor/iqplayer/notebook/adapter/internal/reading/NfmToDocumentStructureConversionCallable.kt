/*
 * Builds a document structure snapshot by walking the manifest's groups in index order and, inside
 * each group, its pages in index order. While it builds the pages, it records each page id's group
 * and page position in a map that the instance holds. That same map is returned inside the result.
 * Calling call again on the same instance writes into the same map.
 */
package com.norletor.iqplayer.notebook.adapter.internal.reading

import com.norletor.iqplayer.lesson.domain.DocumentStructurePage
import com.norletor.iqplayer.lesson.domain.DocumentStructurePageGroup
import com.norletor.iqplayer.lesson.domain.DocumentStructureSnapshot
import com.norletor.iqplayer.notebook.adapter.NfmManifest
import java.util.UUID
import java.util.concurrent.Callable

internal class NfmToDocumentStructureConversionCallable(
    private val nfmManifest: NfmManifest,
    private val sourceFilePath: String,
) : Callable<NfmToDocumentStructureResult> {

    /**
     * Entries are filled only as a side effect of call; before call runs, the map is empty.
     */
    val pageLocationByPageId = mutableMapOf<UUID, NfmPageLocation>()

    override fun call(): NfmToDocumentStructureResult {
        val groups = List(nfmManifest.groupCount) { groupIndex ->
            val groupId = nfmManifest.getPageGroupId(groupIndex)
            // Manifest indices become the double index values, so group 2 gets index 2.0 and its
            // page 0 gets 0.0.
            DocumentStructurePageGroup(
                groupId = groupId,
                title = nfmManifest.getPageGroupTitle(groupIndex),
                index = groupIndex.toDouble(),
                pages = List(nfmManifest.getPageCount(groupIndex)) { pageIndex ->
                    val pageId = nfmManifest.getPageId(groupIndex, pageIndex)
                    // If two pages share an id, the page that comes later in the walk overwrites
                    // the earlier location.
                    pageLocationByPageId[pageId] = NfmPageLocation(groupIndex, pageIndex)
                    // Only groups take a title from the manifest; every page gets an empty title.
                    DocumentStructurePage(
                        pageId = pageId,
                        title = "",
                        index = pageIndex.toDouble(),
                        groupId = groupId,
                    )
                }
            )
        }

        return NfmToDocumentStructureResult(DocumentStructureSnapshot(groups), pageLocationByPageId)
    }
}
