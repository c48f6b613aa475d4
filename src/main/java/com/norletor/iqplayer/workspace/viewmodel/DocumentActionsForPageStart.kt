/*
 * Starts the work of one workspace page. It first sends a start action to the page helper's
 * producer, then launches four collectors in the given scope through launchAndLogErrorIn. One
 * collector takes the page's content events merged with the changes the model keeps pending for
 * this page id. The others follow the page viewports, the model's pan and zoom viewports and its
 * processing responses.
 */
package com.norletor.iqplayer.workspace.viewmodel

import com.norletor.commonplayer.util.kotlin.launchAndLogErrorIn
import com.norletor.commonplayer.util.kotlin.mergeWith
import com.norletor.iqplayer.lesson.domain.PageContentEvent
import com.norletor.iqplayer.lesson.domain.SourceMarked

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.flattenMerge
import kotlinx.coroutines.flow.map

internal class DocumentActionsForPageStart(
    private val helper: WorkspaceViewModel.WorkspaceDocumentActionsForPageHelper,
    private val model: WorkspaceViewModel,
) {

    suspend operator fun invoke(scope: CoroutineScope) {
        // Sent before any collector is launched, so the start action comes ahead of all event
        // handling.
        helper.producer.send(PageStartAction(helper))

        // Pending changes lose their SourceMarked wrapper and are paired with false, so one block
        // handles both sources.
        val pendingContentChangesFlow = with(model) {
            directPageContentEvents.getOrPutDefault(helper.pageId)
        }.flattenMerge()
        launchAndLogErrorIn(
            scope = scope,
            flow = helper.page.pageContentEvents
                .filteredPageContentEvents()
                .mappedPageContentEvents()
                .mergeWith(
                    pendingContentChangesFlow
                        .map { pendingContentChanges: SourceMarked<PageContentEvent> ->
                            pendingContentChanges.value to false
                        }
                ),
            block = contentEventsBlock(helper)
        )

        launchAndLogErrorIn(
            scope = scope,
            flow = helper.page.viewports,
            block = viewportsBlock(helper)
        )

        launchAndLogErrorIn(
            scope = scope,
            flow = model.panZoomViewports,
            block = panZoomBlock(helper)
        )

        launchAndLogErrorIn(
            scope = scope,
            flow = model.processingResponses,
            block = responsesBlock(helper)
        )
    }

}
