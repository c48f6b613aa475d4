/*
 * Emits every non-null viewport rectangle from the model's flow for the given page, filtering out
 * nulls even though the collector accepts them.
 */
package com.norletor.iqplayer.workspace.viewmodel

import com.norletor.iqplayer.util.math.SimpleRect
import java.util.UUID

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filterNotNull

internal suspend fun FlowCollector<SimpleRect?>.emitViewportFlow(
    model: HtmlWidgetsViewModel,
    pageId: UUID
) {
    emitAll(with(model) { viewportByPageId.getOrPutDefault(pageId) }.filterNotNull())
}
