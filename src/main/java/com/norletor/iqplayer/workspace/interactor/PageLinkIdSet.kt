/*
 * Groups four page UUIDs for the first, previous, next and last links.
 */
package com.norletor.iqplayer.workspace.interactor

import java.util.UUID

internal data class PageLinkIdSet(
    val first: UUID,
    val previous: UUID,
    val next: UUID,
    val last: UUID,
)
