/*
 * Suspending contract to fetch nullable content metadata by UUID and to upload a lesson resource,
 * getting back a UUID.
 */
package com.norletor.iqplayer.realtime.adapter.resources

import com.norletor.iqplayer.lesson.domain.LessonResource
import java.util.UUID

interface RealtimeContentServicesProvider {
    suspend fun getMetadata(csId: UUID): RealtimeContentMetadata?
    suspend fun uploadResource(resource: LessonResource): UUID
}
