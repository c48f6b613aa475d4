/*
 * Adapts ContentServicesHelper to CsRepository and converts between UUID ids and the helper's
 * string ids. Upload and update stamp the id with the local clock once the helper call returns.
 * Download reads the whole body into memory and labels it with a MIME type, falling back to
 * image/png.
 */
package com.norletor.iqplayer.lpp3.cs

import com.norletor.iqplayer.lesson.domain.BytesLessonResource
import com.norletor.iqplayer.lesson.domain.LessonResource
import com.norletor.iqplayer.util.contentservices.ContentServicesHelper
import com.norletor.iqplayer.util.resources.toMimeTypeOrNull
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CsRepositoryImpl(
    private val csHelper: ContentServicesHelper
) : CsRepository {
    override suspend fun uploadResource(resource: LessonResource): CsUploadResult =
        UUID.fromString(csHelper.uploadSessionResource(resource)).let {
            CsUploadResult(it, System.currentTimeMillis())
        }

    override suspend fun updateResource(csId: UUID, resource: LessonResource): CsUploadResult {
        csHelper.updateSessionResource(csId.toString(), resource)
        return CsUploadResult(csId, System.currentTimeMillis())
    }

    override suspend fun downloadResource(csId: UUID): BytesLessonResource {
        val body = csHelper.downloadResource(csId.toString())!!
        // Reads the bytes on the IO dispatcher, off the caller's thread.
        val resourceBytes = withContext(Dispatchers.IO) { body.bytes() }
        return BytesLessonResource(
            body.contentType().toMimeTypeOrNull() ?: "image/png",
            resourceBytes
        )
    }

    override suspend fun linkResource(childCsId: String, parentCsId: String) {
        csHelper.linkResource(childCsId, parentCsId)
    }
}
