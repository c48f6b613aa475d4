package com.norletor.iqplayer.realtime.adapter

import com.norletor.commonplayer.realtime.database.RealtimeValue
import com.norletor.iqplayer.lesson.domain.PageContentEvent
import com.norletor.iqplayer.realtime.adapter.pages.PageContentEventConverter

/**
 * Convert the map of a [RealtimeValue] to the list of style and
 * background annotation [PageContentEvent]s
 */
internal class ConvertBackgroundEvents(
    private val converter: PageContentEventConverter
) : (RealtimeValue) -> List<PageContentEvent> {
    override fun invoke(event: RealtimeValue): List<PageContentEvent> {
        // Each call passes a fresh random id; a value without a map throws NullPointerException.
        return converter.convertMapToStyleAndBackgroundAnnotationEvents(
            LppUuid.randomId(),
            event.map!!  // The value is expected to always hold a map
        )
    }
}
