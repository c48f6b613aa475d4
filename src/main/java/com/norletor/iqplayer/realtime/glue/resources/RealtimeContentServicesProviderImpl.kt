/*
 * Uploads lesson resources to content services and looks up their preview metadata, both through
 * the injected ContentServicesHelper. An upload reuses the resource's existing content services id
 * or uploads to get one, then links that id to the lesson if a lesson id was given. Both methods
 * rethrow cancellation so coroutine cancellation keeps propagating.
 */
package com.norletor.iqplayer.realtime.glue.resources

import com.norletor.iqplayer.lesson.domain.CsIdLessonResource
import com.norletor.iqplayer.lesson.domain.LessonResource
import com.norletor.iqplayer.realtime.adapter.resources.RealtimeContentMetadata
import com.norletor.iqplayer.realtime.adapter.resources.RealtimeContentServicesProvider
import com.norletor.iqplayer.util.contentservices.ContentServicesHelper
import com.norletor.iqplayer.util.uuid.toLowerCaseString

import java.util.UUID
import java.util.concurrent.CancellationException

import timber.log.Timber

/**
 * Implementation for [RealtimeContentServicesProvider].
 */
class RealtimeContentServicesProviderImpl(
    private val lessonId: String?,
    private val contentServicesHelper: ContentServicesHelper,
) : RealtimeContentServicesProvider {
    /**
     * A CsIdLessonResource keeps its id; any other resource is uploaded and the returned string is
     * parsed. A malformed string makes UUID.fromString throw, and that is logged and rethrown like
     * any other failure.
     */
    override suspend fun uploadResource(resource: LessonResource): UUID {
        val message = "uploadResource: $resource"
        Timber.d("Starting $message")
        try {
            // Resources without a content services id are uploaded first
            val csId = (resource as? CsIdLessonResource)?.csId
                ?: UUID.fromString(contentServicesHelper.uploadSessionResource(resource))

            if (lessonId != null) {
                contentServicesHelper.linkResource(csId.toLowerCaseString(), lessonId)
            }
            return csId
        } catch (e: CancellationException) {
            Timber.d("Cancelled $message")
            throw e
        } catch (e: Throwable) {
            Timber.d("Failed $message")
            Timber.e(e)
            throw e
        }
    }

    /**
     * Any failure other than cancellation gives null instead of throwing. A successful lookup with
     * no default preview still returns metadata, with a null URL.
     */
    override suspend fun getMetadata(csId: UUID): RealtimeContentMetadata? {
        return try {
            RealtimeContentMetadata(
                contentServicesHelper.getResourceMetadata(csId.toLowerCaseString()).defaultPreviewUrl?.url,
            )
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Timber.e(e)
            null
        }
    }
}
