/*
 * Starts one coroutine in the caller's scope for the background image and one for each style
 * annotation, then returns without waiting. The caller's coroutineScope does the waiting, and the
 * uploads run alongside each other.
 */
package com.norletor.iqplayer.realtime.adapter

import com.norletor.bindings.cwbdocument.backgroundImageId
import com.norletor.commonplayer.util.kotlin.launchAndLogError
import com.norletor.iqplayer.lesson.domain.LessonResource
import com.norletor.iqplayer.lesson.domain.PageStyle
import java.util.UUID
import kotlinx.coroutines.CoroutineScope

internal fun uploadStyleImages(
    scope: CoroutineScope,
    style: PageStyle,
    page: LppInteractivePage,
    getResourceById: suspend (UUID) -> LessonResource?,
) {
    // No background coroutine is started when the record has no background image id.
    style.record.backgroundImageId?.let { backgroundImageId ->
        scope.launchAndLogError {
            val backgroundImage = getResourceById(backgroundImageId)
            page.uploadResourceById(backgroundImageId, backgroundImage!!)
        }
    }

    style.annotations.forEach { handle ->
        scope.launchAndLogError {
            page.uploadAnnotationRecordImages(handle, getResourceById)
        }
    }
}
