package com.norletor.iqplayer.realtime.adapter

import com.norletor.commonplayer.util.kotlin.launchAndLogError
import com.norletor.iqplayer.lesson.domain.LessonResource
import com.norletor.iqplayer.lesson.domain.PageAnnotation
import com.norletor.iqplayer.lesson.domain.PageContentEvent
import java.util.UUID
import kotlinx.coroutines.CoroutineScope

/**
 * Uploads the style images and the foreground annotation images of the [event] snapshot through
 * [page], each in its own coroutine.
 */
internal fun CoroutineScope.uploadAddedImages(
    event: PageContentEvent,
    page: LppInteractivePage,
    getResourceById: suspend (UUID) -> LessonResource?,
) {
    // Each upload runs in its own coroutine, so style and annotation uploads proceed concurrently.
    launchAndLogError {
        page.uploadStyleImages(event.snapshot.style, getResourceById)
    }
    // Only foreground annotations are uploaded. The function returns without waiting for any
    // upload.
    for (annotation: PageAnnotation in event.snapshot.foreground) {
        launchAndLogError {
            page.uploadAnnotationRecordImages(annotation.record, getResourceById)
        }
    }
}
