/*
 * Shows video search results from a ContentSearchViewModel in a fixed two-column grid, with a
 * progress bar at the bottom and an error text. The constructor sets up the grid and the adapter,
 * and adds a scroll listener that requests the next page once the list has settled at its bottom.
 * bind subscribes to items, isLoading and error; items go into the inner adapter, which copies
 * them and sends change, insert or remove notifications based on the old and new counts. The
 * recycler stays visible when there is an error, and only the error text is shown or hidden.
 */
package com.norletor.iqplayer.contentsearch.contentpanel.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norletor.commonplayer.ui.LateBindingVisibilityUI
import com.norletor.commonplayer.view.setVisibleOrGone
import com.norletor.commonplayer.view.toVisibleOrGone
import com.norletor.iqplayer.R
import com.norletor.iqplayer.contentsearch.contentpanel.domain.VideoData
import com.norletor.iqplayer.contentsearch.contentpanel.interactor.item.VideoSearchItemInteractor
import com.norletor.iqplayer.contentsearch.contentpanel.ui.items.VideoSearchItemUI
import com.norletor.iqplayer.contentsearch.contentpanel.viewmodel.ContentError
import com.norletor.iqplayer.contentsearch.contentpanel.viewmodel.ContentSearchViewModel
import com.norletor.iqplayer.contentsearch.contentpanel.viewmodel.item.VideoSearchItemViewModel
import com.norletor.iqplayer.databinding.AddMediaPanelBinding
import com.norletor.iqplayer.databinding.VideoSearchItemViewBinding
import kotlinx.coroutines.CoroutineScope

class VideoSearchUI(
    lifecycleOwner: LifecycleOwner,
    private val binding: AddMediaPanelBinding
) :
    LateBindingVisibilityUI<ContentSearchViewModel<VideoData, VideoSearchItemInteractor, VideoSearchItemViewModel>>(
        lifecycleOwner,
        binding.webMediaSearchPanelVideoSearchPanel.root
    ) {
    private val videoSearchError: TextView = binding.webMediaSearchPanelVideoSearchPanel.videoSearchError
    private val videoSearchBottomLoadingView: ProgressBar =
        binding.webMediaSearchPanelVideoSearchPanel.videoSearchBottomLoadingView
     private val videoSearchRecyclerView = binding.webMediaSearchPanelVideoSearchPanel.videoSearchRecyclerView

    private val videoSearchUiAdapter = VideoSearchUIAdapter(R.layout.video_search_item_view)

    init {
        // GridLayoutManager gives every cell in a row the same height, unlike the staggered layout
        // used for images.
        videoSearchRecyclerView.layoutManager = GridLayoutManager(binding.root.context, 2)
        videoSearchRecyclerView.adapter = videoSearchUiAdapter

        videoSearchRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // canScrollVertically(1) is false once the last rows are fully in view. Combined
                // with the idle state, this means a page is requested only after the scroll has
                // stopped at the bottom.
                if (!recyclerView.canScrollVertically(RecyclerView.VERTICAL)
                    && newState == RecyclerView.SCROLL_STATE_IDLE
                )
                    // viewModel is looked up when the scroll event happens, so the listener
                    // follows whichever view model is bound at that time.
                    viewModel.loadNextPage()
            }
        })
    }

    override fun bind(s: CoroutineScope, vs: ContentSearchViewModel<VideoData, VideoSearchItemInteractor, VideoSearchItemViewModel>) {
        // The base bind runs before the subscriptions, which then use viewModel instead of vs.
        super.bind(s, vs)

        with(viewModel) {
            // Every new list from the view model replaces the adapter's list; populate works out
            // the notifications from the sizes.
            bind(items) { items -> videoSearchUiAdapter.populate(items) }
            bind(isLoading) { isLoading -> videoSearchBottomLoadingView.visibility = isLoading.toVisibleOrGone() }
            bind(error) { error ->

                videoSearchError.setVisibleOrGone(error != ContentError.NONE)
                // Only these two errors set a message. Any other value that is not NONE shows the
                // text left from an earlier error, or the layout's default text.
                if (error == ContentError.SERVICE_UNAVAILABLE) {
                    videoSearchError.setText(R.string.web_search_content_search_service_unavailable)
                }
                if(error == ContentError.NO_RESULTS){
                    videoSearchError.setText(R.string.web_search_content_empty_response)
                }
            }
        }
    }

    inner class VideoSearchUIAdapter(val itemLayoutId: Int) :
        RecyclerView.Adapter<VideoSearchItemUI>() {
        private val items = mutableListOf<VideoSearchItemViewModel>()

        override fun onBindViewHolder(videoSearchItemUI: VideoSearchItemUI, position: Int) {
            // The holder is bound to the item view model at its adapter position.
            videoSearchItemUI.bind(items[position])
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoSearchItemUI {
            val sw =
                VideoSearchItemViewBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            val grContainerBinding = binding.root
            // The holder gets its own row binding and the root view of the whole panel.
            return VideoSearchItemUI(sw, grContainerBinding)
        }

        override fun onViewRecycled(holder: VideoSearchItemUI) {
            super.onViewRecycled(holder)
            // Holders leaving the screen are unbound before they are reused for another position.
            holder.unbind()
        }

        override fun getItemCount(): Int = items.size

        fun populate(updatedItems: List<VideoSearchItemViewModel>) {
            // This is the previous count, read before the list is replaced. With 20 shown and 40
            // received, rows 0 to 19 are changed and 20 rows are inserted at position 20.
            val lastItemPosition = items.size
            items.clear()
            items.addAll(updatedItems)

            // Empty case: with 40 rows shown and 0 received, a full refresh is issued and the list
            // jumps back to position 0.
            if (items.isEmpty()) {
                notifyDataSetChanged()
                videoSearchRecyclerView.scrollToPosition(0)
            } else {
                // Shrinking case: with 40 shown and 10 received, rows 0 to 9 are changed and 30
                // rows are removed from position 10. Equal sizes give a removal of zero rows.
                notifyItemRangeChanged(0, minOf(lastItemPosition, items.size))
                if (items.size > lastItemPosition) notifyItemRangeInserted(lastItemPosition, items.size - lastItemPosition)
                else notifyItemRangeRemoved(items.size, lastItemPosition - items.size)
            }
        }

    }
}
