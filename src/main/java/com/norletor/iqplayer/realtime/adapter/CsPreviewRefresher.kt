/*
 * Suspend operations for refreshing the default preview, one page's preview, or syncing all.
 */
package com.norletor.iqplayer.realtime.adapter

import java.util.UUID

interface CsPreviewRefresher {
    suspend fun refreshDefaultPreview()

    suspend fun refreshPagePreview(pageId: UUID)

    suspend fun syncPagePreviews()
}
