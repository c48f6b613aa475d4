/*
 * Suspending function object that opens a lesson resource by UUID from the content source,
 * returning its nullable result unchanged.
 */
package com.norletor.iqplayer.realtime.adapter

import com.norletor.iqplayer.lesson.domain.LessonResource
import com.norletor.iqplayer.lesson.domain.PageContentSource

import java.util.UUID

internal class OpenPageResource(
    private val contentSource: PageContentSource
) : suspend (UUID) -> LessonResource? {
    override suspend fun invoke(uuid: UUID): LessonResource? {
        return contentSource.openResource(uuid)
    }
}
