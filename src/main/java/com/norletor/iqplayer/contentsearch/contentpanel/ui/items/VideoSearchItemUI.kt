/*
 * Binds one video search result to its RecyclerView row: fills the title, publisher and duration
 * labels, loads the thumbnail with Glide and forwards clicks and preview load results to the item
 * view model. Each bind starts a fresh main-thread scope that collects the clickable state and the
 * insertion-animation trigger. unbind cancels that scope, notifies the view model and clears the
 * Glide request, so the two calls must alternate.
 */
package com.norletor.iqplayer.contentsearch.contentpanel.ui.items

import android.graphics.drawable.Drawable
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.norletor.commonplayer.util.kotlin.launchWithStackIn
import com.norletor.iqplayer.R
import com.norletor.iqplayer.contentsearch.contentpanel.ui.utils.AnimationHelper
import com.norletor.iqplayer.contentsearch.contentpanel.viewmodel.item.VideoSearchItemViewModel
import com.norletor.iqplayer.databinding.VideoSearchItemViewBinding

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.onEach

/**
 * glideContextView scopes the Glide requests, provides the resources for the fallback publisher
 * text and is the root view passed to the insertion animation.
 */
class VideoSearchItemUI(
    binding: VideoSearchItemViewBinding,
    private val glideContextView : ViewGroup
) : RecyclerView.ViewHolder(binding.root) {

    private val videoTitle = binding.videoTitle
    private val videoPublisherLabel = binding.videoPublisherLabel
    private val videoDurationLabel = binding.videoDurationLabel
    private val videoSearchImage = binding.videoSearchImage
    private val playVideoButton = binding.playVideoButton
    /**
     * A new MainScope with no parent is made on each bind; only unbind cancels it, so every bind
     * needs a matching unbind for its collectors to stop.
     */
    private lateinit var viewStateScope : CoroutineScope
    private var videoSearchItemViewModel: VideoSearchItemViewModel? = null

    fun bind(videoSearchItemViewModel: VideoSearchItemViewModel) {
        viewStateScope = MainScope()
        this.videoSearchItemViewModel = videoSearchItemViewModel

        playVideoButton.setOnClickListener{
            videoSearchItemViewModel.onPlayClicked()
        }

        Glide.with(glideContextView)
            .load(videoSearchItemViewModel.videoData.thumbnailUrl)
            .skipMemoryCache(true)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>,
                    isFirstResource: Boolean
                ): Boolean {
                    videoSearchItemViewModel.onPreviewFailed()
                    // Returning false leaves failure handling and the final target update to
                    // Glide.
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    videoSearchItemViewModel.onPreviewLoaded()
                    return false
                }
            }).into(videoSearchImage)
        // A tap on the thumbnail calls onItemClicked, which is separate from the play button's
        // onPlayClicked.
        videoSearchImage.setOnClickListener{videoSearchItemViewModel.onItemClicked()}

        videoSearchItemViewModel.insertionAnimationTrigger
            .onEach {
                AnimationHelper.translateToPoint(
                    videoSearchImage,
                    glideContextView,
                    videoSearchItemViewModel.animationDuration
                )
            }.launchWithStackIn(viewStateScope)

        with(videoSearchItemViewModel.videoData){
            videoTitle.text = title
            // A null publisher shows the localized unknown-publisher text.
            videoPublisherLabel.text = publisher ?: glideContextView.resources.getString(R.string.web_search_panel_unknown_publisher)
            videoDurationLabel.text = duration
        }

        // One flag enables or disables the play button and the thumbnail together.
        videoSearchItemViewModel.isClickables
            .onEach {
                playVideoButton.isEnabled = it
                videoSearchImage.isEnabled = it
            }.launchWithStackIn(viewStateScope)

        videoSearchItemViewModel.onViewBound()
    }

    fun unbind() {
        // The scope is cancelled before the view model is told, so no collector updates views
        // after onViewUnbound.
        viewStateScope.cancel()
        videoSearchItemViewModel?.onViewUnbound()
        // Clearing cancels any pending load and frees the drawable, so the reused row does not
        // show the old thumbnail.
        Glide.with(glideContextView).clear(videoSearchImage)
    }
}
