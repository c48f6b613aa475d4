/*
 * Resolves a path to a lesson resource and adds a resource under a UUID, returning a name; adding
 * can throw IOException.
 */
package com.norletor.iqplayer.notebook.adapter

import com.norletor.iqplayer.lesson.domain.LessonResource
import java.io.IOException
import java.util.UUID

interface ResourceHelper {
    fun resolveFileResource(resourcePath: String): LessonResource

    @Throws(IOException::class)
    fun addResourceForFilePath(resourceId: UUID, resource: LessonResource): String
}
