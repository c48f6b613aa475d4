/*
 * Passes calls straight to PageSizeAdjuster. Setting a size suspends on the adjuster. Both flows
 * are the adjuster's own, read once at construction.
 */
package com.norletor.iqplayer.navigation.domain

import kotlinx.coroutines.flow.Flow
import java.util.UUID

class PageSizeInteractor(private val pageSizeAdjuster: PageSizeAdjuster) {
    suspend fun setPageSize(pageSize: PageSize) {
        pageSizeAdjuster.setPageSize(pageSize)
    }

    val pageSizeOptions: Flow<Map<PageSize, PageSizeOption>> = pageSizeAdjuster.pageSizeOptions
    val pageIdIfTooLarge: Flow<UUID?> = pageSizeAdjuster.pageIdIfTooLarge
}
