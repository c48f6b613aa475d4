/*
 * Error callback for realtime failures that ignores the throwable and closes the converter.
 */
package com.norletor.iqplayer.realtime.adapter

import com.norletor.iqplayer.realtime.adapter.pages.PageContentEventConverter

internal class CloseConverterOnRealtimeError(
    private val converter: PageContentEventConverter
) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        converter.close()
    }
}
