/*
 * Builds a flow collector that offers each collected page id to the cache's pending channel
 * through trySend, which never suspends.
 */
package com.norletor.iqplayer.preview.domain

import java.util.UUID
import kotlinx.coroutines.flow.FlowCollector

private fun PendingPageIdCollector(cache: PreviewCache) = FlowCollector<UUID> { pageId: UUID -> cache.pendingPageIdChannel.trySend(element = pageId) }
