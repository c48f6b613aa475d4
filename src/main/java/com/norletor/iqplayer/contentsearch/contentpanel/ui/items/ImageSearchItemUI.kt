/*
 * Binds one image search result to its RecyclerView row: sizes the thumbnail button from the panel
 * width and the result's aspect ratio, loads the preview with Glide and reports load success or
 * failure to the item view model. Clickable, loading and insertion-animation flows are collected
 * in a child scope made on each bind. bind and unbind must alternate, since unbind cancels that
 * scope, notifies the view model and clears the Glide request.
 */
package com.norletor.iqplayer.contentsearch.contentpanel.ui.items

import android.graphics.drawable.Drawable

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.norletor.commonplayer.util.kotlin.createChildScope
import com.norletor.commonplayer.util.kotlin.launchWithStackIn
import com.norletor.commonplayer.view.setVisibleOrGone
import com.norletor.iqplayer.R
import com.norletor.iqplayer.contentsearch.contentpanel.ui.utils.AnimationHelper
import com.norletor.iqplayer.contentsearch.contentpanel.viewmodel.item.ImageSearchItemViewModel
import com.norletor.iqplayer.contentsearch.contentpanel.viewmodel.item.LoadingState
import com.norletor.iqplayer.databinding.AddMediaPanelBinding
import com.norletor.iqplayer.databinding.ImageSearchViewItemBinding
import com.norletor.iqplayer.util.math.SimplePoint

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.onEach

import kotlin.math.roundToInt

/**
 * scope is the parent of each per-bind child scope; rootBinding provides the panel width used for
 * sizing, and its root is passed to the insertion animation.
 */
class ImageSearchItemUI(
    private val scope: CoroutineScope,
    private val binding: ImageSearchViewItemBinding,
    private val rootBinding: AddMediaPanelBinding
) : RecyclerView.ViewHolder(binding.root) {

    private val imageSearchImageButton = binding.imageSearchImageButton
    private val imageItemDownloading = binding.imageItemDownloading
    /**
     * Nullable so that unbind can notify the last bound view model.
     */
    private var imageSearchItemViewModel: ImageSearchItemViewModel? = null
    /**
     * Replaced on every bind; since it is lateinit, calling unbind before the first bind throws.
     */
    private lateinit var viewStateScope : CoroutineScope

    fun bind(imageSearchItemViewModel: ImageSearchItemViewModel) {
        viewStateScope = scope.createChildScope()
        this.imageSearchItemViewModel = imageSearchItemViewModel

        imageSearchImageButton.setOnClickListener {
            imageSearchItemViewModel.onItemClicked()
        }

        // The height is set before the load starts, so the placeholder already fills a row sized
        // to the result's aspect ratio.
        imageSearchImageButton.layoutParams = imageSearchImageButton.layoutParams.apply {
            height = calculateThumbnailHeight(imageSearchItemViewModel.thumbnailSize)
        }

        imageSearchItemViewModel.isClickable
            .onEach { imageSearchImageButton.isEnabled = it }
            .launchWithStackIn(viewStateScope)

        imageSearchItemViewModel.imageLoadingState
            .onEach {
                // The progress overlay shows only in LOADING; every other state hides it.
                imageItemDownloading.setVisibleOrGone(it == LoadingState.LOADING)
            }
            .launchWithStackIn(viewStateScope)

        imageSearchItemViewModel.insertionAnimationTrigger
            .onEach {
                AnimationHelper.translateToPoint(
                    imageSearchImageButton,
                    rootBinding.root,
                    imageSearchItemViewModel.animationDuration
                )
            }
            .launchWithStackIn(viewStateScope)

        // With the memory cache skipped, each bind decodes the thumbnail again instead of reusing
        // a cached drawable.
        Glide.with(binding.root)
            .load(imageSearchItemViewModel.thumbnailUrl)
            .placeholder(R.drawable.image_search_placeholder)
            .skipMemoryCache(true)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>,
                    isFirstResource: Boolean
                ): Boolean {
                    imageSearchItemViewModel.onPreviewLoadFailed()
                    // Returning false leaves failure handling and the target update to Glide, so
                    // the event is not consumed here.
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    imageSearchItemViewModel.onPreviewLoadSuccess()
                    return false
                }
            })
            .into(imageSearchImageButton)

        // Called only after every collector and the load request are in place.
        imageSearchItemViewModel.onViewBound()
    }

    fun unbind() {
        // The collectors stop first, so no later emission touches views that are being recycled.
        viewStateScope.cancel()
        imageSearchItemViewModel?.onViewUnbound()
        // Clearing cancels any pending load and releases the drawable, so the reused button does
        // not keep the previous image.
        Glide.with(binding.root).clear(imageSearchImageButton)
    }

    private fun calculateThumbnailWidth(): Int{
        val searchPanelWidth = rootBinding.webMediaSearchPanelImageSearchPanel.root.measuredWidth
        val horizontalPadding = itemView.paddingStart + itemView.paddingEnd

        // Half the panel's measured width minus this row's padding: a 1000 px panel with 16 px on
        // each side gives 500 − 32 = 468. A panel that has not yet been measured reports 0.
        return searchPanelWidth / 2 - horizontalPadding
    }

    private fun calculateThumbnailHeight(thumbnailSize : SimplePoint) : Int{
        val thumbnailWidth = calculateThumbnailWidth()

        // Height is width × y / x: width 468, x 4, y 3 gives 351. x must be non-zero, since
        // roundToInt throws on NaN.
        return (thumbnailWidth * thumbnailSize.y / thumbnailSize.x.toFloat()).roundToInt()
    }
}
