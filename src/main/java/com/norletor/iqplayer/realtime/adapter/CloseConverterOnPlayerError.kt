/*
 * Error callback that ignores the throwable and closes the given page content converter.
 */
package com.norletor.iqplayer.realtime.adapter

import com.norletor.iqplayer.realtime.adapter.pages.PageContentEventConverter

internal class CloseConverterOnPlayerError(
    private val converter: PageContentEventConverter
) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        converter.close()
    }
}
