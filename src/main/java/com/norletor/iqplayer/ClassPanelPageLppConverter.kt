/*
 * Suspending function that turns a page-to-lab LPP conversion request into the lab LPP string
 * through the static lab bridge, so it must run in a coroutine.
 */
package com.norletor.iqplayer

import com.norletor.iqplayer.labconversion.domain.PageLppToLabLppConversionRequest
import com.norletor.iqplayer.staticlab.glue.StaticLabBridge

internal class ClassPanelPageLppConverter(
    private val bridge: StaticLabBridge
) : suspend (PageLppToLabLppConversionRequest) -> String {
    override suspend fun invoke(request: PageLppToLabLppConversionRequest): String {
        return bridge.convertPageLppToLabPageLpp(request)
    }
}
