/*
 * Contract for storing and fetching lesson resource bytes by UUID; both operations may throw
 * IOException.
 */
package com.norletor.iqplayer.util.contentservices

import com.norletor.iqplayer.lesson.domain.BytesLessonResource
import java.io.IOException
import java.util.UUID

interface CsResourceCache {

    @Throws(IOException::class)
    fun get(resourceId: UUID): BytesLessonResource?

    @Throws(IOException::class)
    fun put(resourceId: UUID, resource: BytesLessonResource)
}
