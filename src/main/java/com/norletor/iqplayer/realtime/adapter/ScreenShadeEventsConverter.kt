/*
 * Turns a realtime database value that holds a map into exactly one screen shade page event, using
 * the shared page converter.
 */
package com.norletor.iqplayer.realtime.adapter

import com.norletor.commonplayer.realtime.database.RealtimeValue
import com.norletor.iqplayer.lesson.domain.PageContentEvent
import com.norletor.iqplayer.realtime.adapter.pages.PageContentEventConverter

internal class ScreenShadeEventsConverter(
    private val converter: PageContentEventConverter,
) : (RealtimeValue) -> List<PageContentEvent> {
    override fun invoke(value: RealtimeValue): List<PageContentEvent> {
        // A value without a map throws NullPointerException here.
        val allMessages = value.map!!

        val event = converter.convertMapToScreenShadeEvent(allMessages)
        return listOf(event)
    }
}
