/*
 * Saves a file preview of the lesson's first page whenever that page changes. Each lesson snapshot
 * is reduced to its first page, and repeats are dropped. The previews the cache emits for a 200 by
 * 200 request marked to be saved are collected in the given scope and passed to saveFilePreview
 * one by one.
 */
package com.norletor.iqplayer.preview.domain

import com.norletor.commonplayer.util.kotlin.launchAndLogErrorIn
import com.norletor.iqplayer.lesson.domain.InteractiveLesson
import com.norletor.iqplayer.lesson.domain.snapshots
import com.norletor.iqplayer.util.math.SimplePoint
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transformLatest

class FilePreviewSaver(

    private val scope: CoroutineScope,
    private val lesson: InteractiveLesson,
    private val previewCache: PreviewCache,
    private val saveFilePreview: suspend (ByteArray) -> Unit
) {

    init {
        val firstLessonPage = lesson.snapshots
            .map { it.pages.first() }
            .distinctUntilChanged()
            .transformLatest {
                // transformLatest cancels the previous page's preview flow when a new first page
                // arrives, so only the current page's previews keep flowing to the saver.
                emitAll(previewCache.getPreviews(PreviewRequest(it.pageId, SimplePoint(FILE_PREVIEW_WIDTH.toDouble(), FILE_PREVIEW_HEIGHT.toDouble()), true)))
            }

        firstLessonPage.launchAndLogErrorIn(scope) {

            saveFilePreview(it)
        }
    }

    companion object {
        const val FILE_PREVIEW_WIDTH = 200
        const val FILE_PREVIEW_HEIGHT = 200
    }
}
