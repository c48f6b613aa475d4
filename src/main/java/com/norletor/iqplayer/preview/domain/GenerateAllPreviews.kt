/*
 * Splits the pool's generators: one follows the workspace page, and the rest drain a shared
 * channel fed with every lesson page id.
 */
package com.norletor.iqplayer.preview.domain

import com.norletor.commonplayer.util.kotlin.launchLatestAndLogErrorIn
import com.norletor.commonplayer.util.kotlin.launchWithStack
import com.norletor.iqplayer.lesson.domain.pageIds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.filterNotNull

/** Start generating previews for all pages of lesson. */
internal fun CoroutineScope.generateAllPreviews(cache: PreviewCache) {
  // With no generators, none can serve the workspace, so nothing starts.
  if (cache.previewGeneratorPool.isEmpty()) return

  launchWithStack {
    cache.lesson
      .pageIds
      .collect { pageId -> cache.pendingPageIdChannel.send(pageId) }
  }

  val workspaceGenerator = cache.previewGeneratorPool.take()
  cache.workspacePageId
    .filterNotNull()
    .launchLatestAndLogErrorIn(this) { pageId ->
      cache.PagePreviewHelper(pageId, workspaceGenerator, true).generatePreviews()
    }

  // With a pool of three generators, one serves the workspace and two become channel workers.
  while (!cache.previewGeneratorPool.isEmpty()) {
    val generator = cache.previewGeneratorPool.take()
    launchWithStack {
      for (pageId in cache.pendingPageIdChannel) {
        // Stops a worker between pages once its scope is cancelled.
        ensureActive()
        cache.PagePreviewHelper(pageId, generator, false).generatePreviews()
      }
    }
  }
}
