/*
 * Shows image search results from a ContentSearchViewModel in a two-column staggered grid, with a
 * progress bar at the bottom and an error text. The constructor sets up the layout manager and the
 * adapter, and adds a scroll listener that asks the view model for the next page. bind then
 * subscribes to items, isLoading and error, so each new value updates either the adapter or what
 * is visible. The inner adapter keeps its own copy of the item view models and turns each new list
 * into range notifications based on size alone. onStop cancels the items of whatever view model is
 * bound.
 */
package com.norletor.iqplayer.contentsearch.contentpanel.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.norletor.commonplayer.ui.LateBindingVisibilityUI
import com.norletor.commonplayer.view.setVisibleOrGone
import com.norletor.commonplayer.view.toVisibleOrGone
import com.norletor.iqplayer.R
import com.norletor.iqplayer.contentsearch.contentpanel.domain.ImageData
import com.norletor.iqplayer.contentsearch.contentpanel.interactor.item.ImageSearchItemInteractor
import com.norletor.iqplayer.contentsearch.contentpanel.ui.items.ImageSearchItemUI
import com.norletor.iqplayer.contentsearch.contentpanel.viewmodel.ContentError
import com.norletor.iqplayer.contentsearch.contentpanel.viewmodel.ContentSearchViewModel
import com.norletor.iqplayer.contentsearch.contentpanel.viewmodel.item.ImageSearchItemViewModel
import com.norletor.iqplayer.databinding.AddMediaPanelBinding
import com.norletor.iqplayer.databinding.ImageSearchViewItemBinding
import kotlinx.coroutines.CoroutineScope

/**
 * The class also implements DefaultLifecycleObserver, so onStop runs only if this object has been
 * added as an observer to a lifecycle.
 */
class ImageSearchUI(
    lifecycleOwner: LifecycleOwner,
    private val binding: AddMediaPanelBinding
) :
    LateBindingVisibilityUI<ContentSearchViewModel<ImageData, ImageSearchItemInteractor, ImageSearchItemViewModel>>(
        lifecycleOwner,
        binding.webMediaSearchPanelImageSearchPanel.root
    ),
    DefaultLifecycleObserver {
    private val imageSearchRecyclerView = binding.webMediaSearchPanelImageSearchPanel.imageSearchRecyclerView
    private val imageSearchError = binding.webMediaSearchPanelImageSearchPanel.imageSearchError
    private val imageSearchBottomLoadingView: ProgressBar =
        binding.webMediaSearchPanelImageSearchPanel.imageSearchBottomLoadingView
    private val imageSearchUiAdapter = ImageSearchUIAdapter(R.layout.image_search_view_item)

    init {
        // The grid has two vertical columns; the staggered layout lets cells of different heights
        // pack without lining up in rows.
        imageSearchRecyclerView.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        imageSearchRecyclerView.adapter = imageSearchUiAdapter

        imageSearchRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Direction 1 (RecyclerView.VERTICAL) asks whether the list can still scroll down.
                // Another page is requested only when it cannot and the scroll has come to rest,
                // so dragging or flinging at the bottom does not fire a request until motion
                // stops.
                if (!recyclerView.canScrollVertically(RecyclerView.VERTICAL)
                    && newState == RecyclerView.SCROLL_STATE_IDLE
                )
                    // viewModel is read when the event fires, not at construction, so the request
                    // goes to the view model bound at that moment.
                    viewModel.loadNextPage()
            }
        })
    }

    override fun bind(s: CoroutineScope, vs: ContentSearchViewModel<ImageData, ImageSearchItemInteractor, ImageSearchItemViewModel>) {
        // The base bind is called first; the subscriptions below read viewModel rather than the vs
        // parameter.
        super.bind(s, vs)

        with(viewModel) {
            // Each emitted list replaces the adapter's contents completely; see populate for how
            // the counts become notifications.
            bind(items) { items -> imageSearchUiAdapter.populate(items) }
            bind(isLoading) { isLoading -> imageSearchBottomLoadingView.visibility = isLoading.toVisibleOrGone() }
            // NONE shows the grid and hides the error text, and every other value does the
            // reverse. Only SERVICE_UNAVAILABLE and NO_RESULTS set a message; any other value that
            // is not NONE shows whatever text was set before.
            bind(error) { error ->
                imageSearchError.setVisibleOrGone(error != ContentError.NONE)
                imageSearchRecyclerView.setVisibleOrGone(error == ContentError.NONE)

                when (error) {
                    ContentError.SERVICE_UNAVAILABLE -> imageSearchError.setText(R.string.web_search_content_search_service_unavailable)
                    ContentError.NO_RESULTS -> imageSearchError.setText(R.string.web_search_content_empty_response)
                    else -> {
                    }
                }

            }
        }
    }

    override fun onStop(owner: LifecycleOwner) {
        // nullableViewModel is used so that a stop arriving before any bind does nothing.
        nullableViewModel?.cancelItems()
    }

    inner class ImageSearchUIAdapter(val itemLayoutId: Int) :
        RecyclerView.Adapter<ImageSearchItemUI>() {
        private val items = mutableListOf<ImageSearchItemViewModel>()

        override fun onBindViewHolder(imageSearchUI: ImageSearchItemUI, position: Int) {
            imageSearchUI.bind(items[position])
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageSearchItemUI {
            val sw =
                ImageSearchViewItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            // Each holder receives the scope that is current when it is created, along with the
            // whole panel binding as well as its own row binding.
            return ImageSearchItemUI(scope, sw,binding)
        }

        override fun onViewRecycled(holder: ImageSearchItemUI) {
            super.onViewRecycled(holder)
            // Each recycled holder is unbound before onBindViewHolder gives it another item.
            holder.unbind()
        }

        override fun getItemCount(): Int = items.size

        fun populate(updatedItems: List<ImageSearchItemViewModel>) {
            // This is the previous count, read before the list is replaced. With 20 shown and 40
            // received, rows 0 to 19 are changed and 20 rows are inserted at position 20.
            val lastItemPosition = items.size
            items.clear()
            items.addAll(updatedItems)

            // Empty case: with 40 rows shown and 0 received, a full refresh is issued and the list
            // is scrolled back to the top.
            if (items.isEmpty()) {
                notifyDataSetChanged()
                imageSearchRecyclerView.scrollToPosition(0)
            } else {
                // Shrinking case: with 40 shown and 10 received, rows 0 to 9 are marked changed
                // and 30 rows are removed starting at position 10. With equal sizes, zero rows are
                // removed.
                notifyItemRangeChanged(0, minOf(lastItemPosition, items.size))
                if (items.size > lastItemPosition) notifyItemRangeInserted(lastItemPosition, items.size - lastItemPosition)
                else notifyItemRangeRemoved(items.size, lastItemPosition - items.size)
            }
        }

    }
}
