/*
 * Defers an annotation image fetch by capturing the fetch function with its cache, helper, image
 * id and annotation; the fetch runs only when the returned lambda is called.
 */
package com.norletor.iqplayer.preview.domain

import com.norletor.iqplayer.lesson.domain.LessonResource
import com.norletor.iqplayer.lesson.domain.PageAnnotation
import java.util.UUID

/**
 * Each call of the returned lambda runs fetchImage again, and nothing is cached between calls.
 */
private fun ProcessAddedAnnotationFetchFirst(
                    fetchImage: suspend (PreviewCache, PreviewCache.PagePreviewHelper, UUID, PageAnnotation) -> LessonResource,
                    cache: PreviewCache,
                    helper: PreviewCache.PagePreviewHelper,
                    imageId: UUID,
                    annotation: PageAnnotation
            ): suspend () -> LessonResource = { fetchImage(cache, helper, imageId, annotation) }
