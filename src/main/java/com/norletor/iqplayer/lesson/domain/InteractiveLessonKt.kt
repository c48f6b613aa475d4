/*
 * Reads and edits an InteractiveLesson's document structure, and reads page snapshots, through
 * event streams. Edits wrap one event in a single-element flow handed to editDocumentStructure.
 * Reads either take the first event's snapshot, or fold the whole event stream with runningReduce,
 * applying each add or delete event to the previous snapshot.
 */
package com.norletor.iqplayer.lesson.domain

import com.norletor.commonplayer.util.kotlin.distinct
import com.norletor.iqplayer.lesson.domain.DocumentStructureEventType.ADD_PAGE
import com.norletor.iqplayer.lesson.domain.DocumentStructureEventType.DELETE_PAGE
import com.norletor.iqplayer.lesson.domain.DocumentStructureEventType.SNAPSHOT
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.runningReduce
import java.util.UUID

/**
 * Only the first event is collected, so this returns that event's snapshot and ignores later
 * changes.
 */
suspend fun InteractiveLesson.fetchSnapshot(): DocumentStructureSnapshot {
    return documentStructureEvents.first().snapshot
}

/**
 * Sends one add-page event; snapshots then places the page into the group whose groupId matches.
 */
suspend fun InteractiveLesson.addPage(page: DocumentStructurePage) {
    editDocumentStructure(flowOf(DocumentStructureEvent.getPageEvent(page)))
}

/**
 * runningReduce emits the first event unchanged, then folds each later event into the previous
 * result; the add and delete branches always return a snapshot event.
 */
val InteractiveLesson.snapshots: Flow<DocumentStructureSnapshot>
    get() = documentStructureEvents
        .runningReduce { acc, item ->
            when (item.type) {
                SNAPSHOT -> {
                    // a snapshot replaces the accumulated state
                    item
                }

                ADD_PAGE -> {
                    // add new page into the existing group
                    val snapshot = acc.snapshot
                    // If no group has the page's groupId, every group is kept as is and the page
                    // does not appear in the new snapshot.
                    val newGroups = snapshot.groups.map { group ->
                        if (group.groupId == item.page.groupId) {
                            // Re-sorted by index: a group with indices 0 and 2 plus a page with
                            // index 1 gives 0, 1, 2; an existing page with the same pageId is not
                            // looked for.
                            val newPages = (group.pages + item.page).sortedBy { it.index }
                            group.copy(pages = newPages)
                        } else {
                            group
                        }
                    }
                    val newAcc = DocumentStructureSnapshot(newGroups)

                    // Wrapped back into a snapshot event so the next step's acc.snapshot reads the
                    // updated structure.
                    DocumentStructureEvent.getSnapshotEvent(newAcc)
                }

                DELETE_PAGE -> {
                    // remove the page from the existing group
                    val snapshot = acc.snapshot
                    val newGroups = snapshot.groups
                        .mapNotNull { group ->
                            if (group.groupId == item.page.groupId) {
                                // Removes every page with the matching pageId; if none matches,
                                // the group is kept with its pages only re-sorted.
                                val newPages = group
                                    .pages.filter { page -> page.pageId != item.page.pageId }
                                    .sortedBy { it.index }

                                // a group left without pages is deleted
                                if (newPages.isNotEmpty()) {
                                    group.copy(pages = newPages)
                                } else {
                                    null
                                }
                            } else {
                                group
                            }
                        }
                    val newAcc = DocumentStructureSnapshot(newGroups)

                    DocumentStructureEvent.getSnapshotEvent(newAcc)
                }
            }
        }
        .map { it.snapshot }

/**
 * A snapshot expands into all its page ids in order; add and delete events each emit the affected
 * page's id, so deleted pages are emitted too, before distinct is applied.
 */
val InteractiveLesson.pageIds: Flow<UUID>
    get() = documentStructureEvents
        .flatMapConcat {
            when (it.type) {
                SNAPSHOT -> it.snapshot.pages.map { page -> page.pageId }.asFlow()
                ADD_PAGE -> flowOf(it.page.pageId)
                DELETE_PAGE -> flowOf(it.page.pageId)
            }
        }
        .distinct()


/**
 * Sends one snapshot event, which snapshots takes over as the new accumulated state.
 */
suspend fun InteractiveLesson.setDocumentStructure(snapshot: DocumentStructureSnapshot) {
    editDocumentStructure(flowOf(DocumentStructureEvent.getSnapshotEvent(snapshot)))
}

/**
 * Returns the snapshot of the first page content event only.
 */
suspend fun InteractivePage.fetchSnapshot(): PageSnapshot {
    return pageContentEvents.first().snapshot
}

suspend fun InteractivePageContentSource.fetchSnapshot(): PageSnapshot {
    return pageContentEvents.first().snapshot
}
