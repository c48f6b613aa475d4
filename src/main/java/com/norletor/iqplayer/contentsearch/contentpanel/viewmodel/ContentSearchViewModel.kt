/*
 * Turns a stream of search requests into a growing list of item view models, and exposes loading
 * and error state flows beside it. Each search emitted by the commands replaces the previous inner
 * search, and the old item view models are cancelled first. A query starts a new list, while any
 * other search data appends its results to the current list. The list is shared mutable state,
 * also cancelled on interactor cancellation events and when the scope completes.
 */
package com.norletor.iqplayer.contentsearch.contentpanel.viewmodel

import com.norletor.commonplayer.ui.VisibilitySource
import com.norletor.commonplayer.util.kotlin.invokeOnCompletion
import com.norletor.commonplayer.util.kotlin.launchWithStackIn
import com.norletor.commonplayer.util.kotlin.onEachAndLogError
import com.norletor.iqplayer.contentsearch.contentpanel.domain.SearchData
import com.norletor.iqplayer.contentsearch.contentpanel.interactor.ContentSearchInteractor
import com.norletor.iqplayer.contentsearch.contentpanel.viewmodel.input.ContentSearchCommands
import com.norletor.iqplayer.contentsearch.contentpanel.viewmodel.item.SearchItemViewModel
import com.norletor.iqplayer.contentsearch.searchpanel.viewmodel.ContentType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.transform

class ContentSearchViewModel<D : Any, IT : Any, IVM : SearchItemViewModel>(
    scope: CoroutineScope,
    private val contentSearchCommands: ContentSearchCommands,
    private val contentSearchInteractor: ContentSearchInteractor<D, IT>,
    private val itemViewModelFactory: (IT) -> IVM
) : VisibilitySource {

    override val isVisible get() = _isVisible

    private val _isVisible = contentSearchCommands.isContentVisible
    private val search = contentSearchCommands.search

    private val _error = MutableStateFlow(ContentError.NONE)
    val error: Flow<ContentError> get() = _error

    /**
     * Starts true, so the UI shows loading before the first search result arrives.
     */
    private val _isLoading = MutableStateFlow(true)
    val isLoading: Flow<Boolean> get() = _isLoading

    private var itemViewModels = mutableListOf<IVM>()
    /**
     * flatMapLatest cancels the running inner search whenever a new search value arrives.
     */
    val items: Flow<List<IVM>> = search.flatMapLatest { searchData ->
        cancelItems()
        if (searchData is SearchData.Query) {
            when (contentSearchCommands.targetContentType) {
                ContentType.IMAGE -> contentSearchInteractor.trackImageContentSearched(
                    searchData.query
                )
                ContentType.VIDEO -> contentSearchInteractor.trackVideoContentSearched(
                    searchData.query
                )
                else -> {
                }
            }
        }
        // Only a query resets the list. For example, a query returning 20 items emits 20, and a
        // following non-query batch of 20 emits all 40.
        if (searchData is SearchData.Query) {
            itemViewModels = mutableListOf()
        }
        _isLoading.value = true
        contentSearchInteractor.search(searchData)
            .transform {
                // For a query, an empty list is emitted before each batch so the UI clears first.
                if (searchData is SearchData.Query) {
                    emit(listOf())
                }
                _isLoading.value = false
                itemViewModels.addAll(it.map { itemViewModelFactory(it) })
                emit(itemViewModels.toList())
            }
            .onEach {
                // An empty emission, including the one that clears for a query, sets NO_RESULTS
                // until a non-empty list follows.
                if (it.isEmpty()) {
                    _error.value = ContentError.NO_RESULTS
                } else {
                    _error.value = ContentError.NONE
                }
            }
            .onCompletion { _isLoading.value = false }
            .catch {
                _isLoading.value = false
                // The failure is classified by the connectivity state read at the moment of the
                // error.
                if (!contentSearchInteractor.isNetworkConnected.first()) {
                    _error.value = ContentError.NO_CONNECTION
                } else {
                    _error.value = ContentError.SERVICE_UNAVAILABLE
                }
            }
    }

    fun loadNextPage() {
        contentSearchCommands.next()
    }

    init {
        contentSearchInteractor.cancellationEvents.onEachAndLogError {
            cancelItems()
        }.launchWithStackIn(scope)
        // Cancels the items when the owning scope ends.
        scope.invokeOnCompletion { cancelItems() }
    }

    fun cancelItems() {
        itemViewModels.forEach { it.cancel() }
    }
}
