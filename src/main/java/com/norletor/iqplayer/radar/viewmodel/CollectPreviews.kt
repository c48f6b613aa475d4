/*
 * Streams preview bytes for one page into the collector. A PreviewRequest built from pageId and
 * the view model's radarSize goes to previewCache.getPreviews, and that flow is forwarded through
 * emitAll.
 */
package com.norletor.iqplayer.radar.viewmodel

import com.norletor.commonplayer.util.kotlin.emitOnStart
import com.norletor.iqplayer.preview.domain.PreviewCache
import com.norletor.iqplayer.preview.domain.PreviewRequest

import java.util.UUID

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

internal suspend fun RadarViewModel.collectPreviews(
    collector: FlowCollector<ByteArray>,
    pageId: UUID,
    previewCache: PreviewCache
) {
    collector.emitAll(
        previewCache
            .getPreviews(
                PreviewRequest(
                    pageId,
                    radarSize
                )
            )
            .emitOnStart(ByteArray(size = 0))
    )
}
