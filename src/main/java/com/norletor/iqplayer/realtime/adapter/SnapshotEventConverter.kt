/*
 * Turns a realtime database value that holds a map into at most one snapshot page event, using the
 * shared converter.
 */
package com.norletor.iqplayer.realtime.adapter

import com.norletor.commonplayer.realtime.database.RealtimeValue
import com.norletor.iqplayer.lesson.domain.PageContentEvent
import com.norletor.iqplayer.realtime.adapter.pages.PageContentEventConverter

internal class SnapshotEventConverter(
    private val converter: PageContentEventConverter,
) : (RealtimeValue) -> List<PageContentEvent> {

    override fun invoke(value: RealtimeValue): List<PageContentEvent> {
        val allMessages = value.map!!

        val event = converter.tryConvertMapToSnapshotEvent(allMessages)
        // A null conversion gives an empty list, not a list holding null.
        return listOfNotNull(event)
    }
}
