/*
 * Forwards page content events to a collector, emitting snapshots as they are and setting the
 * shared flag afterwards. Other events get a widget attached through the page's version converter.
 */
package com.norletor.iqplayer.realtime.adapter

import com.norletor.iqplayer.lesson.domain.PageContentEvent
import com.norletor.iqplayer.lesson.domain.PageContentEventType

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.flow.FlowCollector

internal class EmitPageContentEvent(
    private val collector: FlowCollector<PageContentEvent>,
    private val isFlowInitialized: Ref.BooleanRef,
    private val page: LppInteractivePage,
) : suspend (PageContentEvent) -> Unit {
    override suspend fun invoke(event: PageContentEvent) {
        if (event.type == PageContentEventType.SNAPSHOT) {
            collector.emit(event)
            isFlowInitialized.element = true
            return
        }

        // Before the first snapshot, non-player events are discarded, not queued.
        if (isFlowInitialized.element || page.isFromPlayer) {
            val converter = page.converterFromVersion()
            collector.emit(page.attachWidget(converter, event))
        }
    }
}
