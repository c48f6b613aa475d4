/*
 * Opens a lesson resource by id through the given content source and returns its nullable result
 * unchanged.
 */
package com.norletor.iqplayer.realtime.adapter

import com.norletor.iqplayer.lesson.domain.LessonResource
import com.norletor.iqplayer.lesson.domain.PageContentSource
import java.util.UUID

private suspend fun openCsResource(contentSource: PageContentSource, id: UUID): LessonResource? {
    return contentSource.openResource(id)
}
