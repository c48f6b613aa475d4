/*
 * Runs preview work for one page as two coroutines in the receiver scope: one applies page content
 * events to the generator and the helper, and the other generates a preview for each signal. Only
 * the generating job is returned to the caller.
 */
package com.norletor.iqplayer.preview.domain

import com.norletor.commonplayer.util.kotlin.launchWithStack
import com.norletor.iqplayer.lesson.domain.PageContentEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel

// Follows the page content and regenerates the preview on every signal until the page is closed.
internal fun CoroutineScope.launchGeneratePreviewsAndMonitor(
        cache: PreviewCache,
        helper: PreviewCache.PagePreviewHelper
): Job {
    launchWithStack {
        cache.lesson.getInteractivePage(helper.pageId).pageContentEvents.collect { event: PageContentEvent ->
            helper.generator.updatePage(event)
            helper.processPageContentEvent(event)
            // Cancels only this collector, once the page is closed and the helper is synced, and
            // only after the event has been applied.
            if (!helper.isOpenPage && helper.isSynced) this@launchWithStack.cancel()
        }
    }

    return launchWithStack {
        for (signal in helper.generateSignals) {
            helper.generatePreview()
            // The check comes after generating, so a signal taken once the page is closed still
            // gives one last preview.
            if (!helper.isOpenPage) break
        }
    }
}
