/*
 * Runs content searches for the panel. Each call turns every item from the provider into an item
 * interactor through the factory. It also exposes network state, page-change cancellation events
 * and search analytics.
 */
package com.norletor.iqplayer.contentsearch.contentpanel.interactor

import com.norletor.iqplayer.analytics.domain.Analytics
import com.norletor.iqplayer.contentsearch.contentpanel.adapter.ContentSearchProvider
import com.norletor.iqplayer.contentsearch.contentpanel.domain.SearchData
import com.norletor.iqplayer.lesson.domain.InteractiveLesson
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map

class ContentSearchInteractor<out D, out I>(
  private val contentSearchProvider: ContentSearchProvider<D>,
  private val itemInteractorFactory: (D) -> I,
  val isNetworkConnected: Flow<Boolean>,
  lesson: InteractiveLesson,
  private val analytics: Analytics
) {

  // Emits whenever the set of open pages changes.
  val cancellationEvents: Flow<Unit> =
    lesson.openPageIds
      .distinctUntilChanged()
      .map {}

  /**
   * The provider is queried only when the returned flow is collected, and again on every
   * collection. The flow emits exactly one list and then completes.
   */
  fun search(searchData: SearchData): Flow<List<I>> = flow {
    emit(
      contentSearchProvider.search(searchData).data.map(itemInteractorFactory)
    )
  }

  fun trackImageContentSearched(query: String) {
    analytics.trackImageContentSearched(query)
  }

  fun trackVideoContentSearched(query: String) {
    analytics.trackVideoContentSearched(query)
  }
}
