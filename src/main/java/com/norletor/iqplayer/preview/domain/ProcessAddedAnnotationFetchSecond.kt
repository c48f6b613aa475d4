/*
 * Packs fetchImage and its four arguments into a suspend thunk, so the caller decides when the
 * image fetch runs.
 */
package com.norletor.iqplayer.preview.domain

import com.norletor.iqplayer.lesson.domain.LessonResource
import com.norletor.iqplayer.lesson.domain.PageAnnotation
import java.util.UUID

/**
 * Every invocation of the thunk calls fetchImage anew with the same captured cache, helper, image
 * id and annotation.
 */
private fun ProcessAddedAnnotationFetchSecond(
                    fetchImage: suspend (PreviewCache, PreviewCache.PagePreviewHelper, UUID, PageAnnotation) -> LessonResource,
                    cache: PreviewCache,
                    helper: PreviewCache.PagePreviewHelper,
                    imageId: UUID,
                    annotation: PageAnnotation
            ): suspend () -> LessonResource = { fetchImage(cache, helper, imageId, annotation) }
