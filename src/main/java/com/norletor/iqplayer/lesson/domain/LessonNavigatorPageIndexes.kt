/*
 * Returns pageId's position counted among page-bearing items only, or -1 when absent.
 */
package com.norletor.iqplayer.lesson.domain

import java.util.UUID

class LessonNavigatorPageIndexes {
    operator fun get(pageId: UUID, pageList: List<DocumentStructureItem>): Int {
        return pageList.mapNotNull { it.page }.indexOfFirst { it.pageId == pageId }
    }
}
