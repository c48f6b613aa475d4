/*
 * Routes each page content event, paired with a flag, to the helper call for its event type after
 * logging the type. The Boolean comes from upstream pairing.
 */
package com.norletor.iqplayer.workspace.viewmodel

import com.norletor.iqplayer.lesson.domain.PageContentEvent
import com.norletor.iqplayer.lesson.domain.PageContentEventType
import com.norletor.iqplayer.util.kotlin.exhaustiveWhen

import timber.log.Timber

internal class PageContentEventCollector(
    private val helper: WorkspaceViewModel.WorkspaceDocumentActionsForPageHelper
) {
    suspend operator fun invoke(value: Pair<PageContentEvent, Boolean>) {
        val event = value.first
        Timber.d("workspace received ${event.type}")
        val isIqPlayerChunk = value.second

        // Because the result of the when is used, the compiler requires a branch for every event
        // type, so a new type fails to build until it is handled here.
        when (event.type) {
            PageContentEventType.SCREENSHADE -> {
                helper.emitScreenShade(event.screenShade)
            }

            PageContentEventType.TITLE -> {
                helper.updateTitle(event.title)
            }

            PageContentEventType.STYLE -> {
                helper.emitStyle(event.style)
            }

            PageContentEventType.CANVAS -> {
                helper.emitCanvas(event.canvas)
            }

            PageContentEventType.ANNOTATION -> {
                // Annotation is the only branch that passes the chunk flag on.
                helper.emitAnnotation(event, isIqPlayerChunk)
            }

            PageContentEventType.SNAPSHOT -> {
                helper.emitSnapshot(event)
            }
        }.exhaustiveWhen()
    }
}
