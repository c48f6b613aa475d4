/*
 * Turns a realtime database value that holds a map into exactly one canvas page event, using the
 * shared page converter.
 */
package com.norletor.iqplayer.realtime.adapter

import com.norletor.commonplayer.realtime.database.RealtimeValue
import com.norletor.iqplayer.lesson.domain.PageContentEvent
import com.norletor.iqplayer.realtime.adapter.pages.PageContentEventConverter
import com.norletor.iqplayer.util.math.SimplePoint

internal class CanvasEventsConverter(
    private val converter: PageContentEventConverter,
) : (RealtimeValue) -> List<PageContentEvent> {
    override fun invoke(value: RealtimeValue): List<PageContentEvent> {
        // Throws NullPointerException when the value holds no map.
        val allMessages = value.map!!

        // Every call passes this same fixed point, whatever the value holds.
        val event = converter.convertCanvasMapToPageCanvasEvent(
            allMessages,
            SimplePoint(800.0, 600.0),
        )

        return listOf(event)
    }
}
