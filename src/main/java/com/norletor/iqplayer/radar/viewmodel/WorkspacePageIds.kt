/*
 * Pairs the page ids with the current id first and the previous id second.
 */
package com.norletor.iqplayer.radar.viewmodel

import java.util.UUID

internal suspend fun RadarViewModel.workspacePageIds(
    currentPageId: UUID,
    previousPageId: UUID
): Pair<UUID, UUID> = Pair(
    currentPageId,
    previousPageId
)
