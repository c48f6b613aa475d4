/*
 * Wraps a realtime database string value in a single page title event.
 */
package com.norletor.iqplayer.realtime.adapter

import com.norletor.commonplayer.realtime.database.RealtimeValue
import com.norletor.iqplayer.lesson.domain.PageContentEvent

internal object TitleEventConverter : (RealtimeValue) -> List<PageContentEvent> {
    override fun invoke(value: RealtimeValue): List<PageContentEvent> {
        // Throws NullPointerException when the value holds no string.
        val title = value.string!!
        return listOf(PageContentEvent.getTitleEvent(title))
    }
}
