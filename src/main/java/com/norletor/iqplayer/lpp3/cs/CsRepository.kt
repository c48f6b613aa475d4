/*
 * Declares suspending operations to upload, replace, download and link lesson resources by
 * content-service id; both upload and update return a CsUploadResult.
 */
package com.norletor.iqplayer.lpp3.cs

import com.norletor.iqplayer.lesson.domain.BytesLessonResource
import com.norletor.iqplayer.lesson.domain.LessonResource
import java.util.UUID

interface CsRepository {
    suspend fun uploadResource(resource: LessonResource): CsUploadResult
    suspend fun updateResource(csId: UUID, resource: LessonResource): CsUploadResult
    suspend fun downloadResource(csId: UUID): BytesLessonResource
    suspend fun linkResource(childCsId: String, parentCsId: String)
}
