/*
 * Drives the web media search panel: a search field, an image/video toggle and legal notices that
 * match the selected content type. Listeners are attached once when the object is built and reach
 * the view model only through the nullable reference, so they do nothing until binding. Binding
 * subscribes the views to three view-model flows (video unavailability, collapsed state and
 * content type), then clears any query. Query submission, the toggle, the close button and the
 * legal links all forward to the view model, which owns the search results and content type.
 */
package com.norletor.iqplayer.contentsearch.searchpanel.ui

import android.content.Context
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.SearchView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner

import com.norletor.commonplayer.ui.LateBindingVisibilityUI
import com.norletor.commonplayer.view.Toggle
import com.norletor.commonplayer.view.setInvisible
import com.norletor.commonplayer.view.setVisibleOrGone
import com.norletor.commonplayer.view.toGoneOrVisible
import com.norletor.commonplayer.view.toVisibleOrInvisible
import com.norletor.iqplayer.R
import com.norletor.iqplayer.contentsearch.searchpanel.viewmodel.ContentType
import com.norletor.iqplayer.contentsearch.searchpanel.viewmodel.WebSearchPanelViewModel
import com.norletor.iqplayer.databinding.AddMediaPanelBinding

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first

class WebSearchPanelUI(lifecycleOwner: LifecycleOwner, binding: AddMediaPanelBinding) :
    LateBindingVisibilityUI<WebSearchPanelViewModel>(lifecycleOwner, binding.webSearchLayout) {

    private val webMediaSearchPanelInput: androidx.appcompat.widget.SearchView = binding.webMediaSearchPanelInput
    private val webMediaSearchPanelToggle: Toggle = binding.webMediaSearchPanelToggle
    private val imageLegalLayout: ConstraintLayout = binding.imageSearchLegalLayout.imageSearchLegalLayout
    private val videoLegalLayout: ConstraintLayout = binding.videoSearchLegalLayout.videoSearchLegalLayout
    private val context: Context = binding.root.context
    private val webMediaSearchPanelBorder: LinearLayout = binding.webSearchContentLayout

    private val imageLegalNotice: TextView = binding.imageSearchLegalLayout.webMediaSearchPanelLegalNotice
    private val imageProvider: TextView = binding.imageSearchLegalLayout.webMediaSearchPanelImageProvider
    private val youTubeTermsOfService = binding.videoSearchLegalLayout.webMediaSearchPanelYoutubeTermsOfService
    private val googlePrivacyPolicy: TextView = binding.videoSearchLegalLayout.webMediaSearchPanelGooglePrivacyPolicy

    /**
     * Fetches the search field's own close button so its click can be redirected to clear both the
     * query and the results.
     */
    private val searchCloseButton: ImageView = webMediaSearchPanelInput.findViewById(R.id.search_close_btn)

    init {
        setImageLegalLayoutText()
        setQueryTextListeners()
        setMediaPanelToggleListener()
        setCloseButtonListener()
        setLegalLabelButtonListeners()
    }

    /**
     * The query is cleared on every bind, so a rebound panel always starts empty and its results
     * are cleared too.
     */
    override fun bind(scope: CoroutineScope, vs: WebSearchPanelViewModel) {
        super.bind(scope, vs)
        bindWebSearchPanelToVideoSearchUnavailable()
        bindWebSearchPanelToCollapsed()
        bindLegalGroupVisibilityToContentType()
        // Posting defers the clear to the field's message queue, so it runs after this bind call
        // has returned.
        webMediaSearchPanelInput.post {
            clearSearchQuery()
        }
        setSearchViewInputType()
    }

    private fun bindWebSearchPanelToVideoSearchUnavailable() {
        bind(viewModel.videoSearchUnavailable) { videoSearchUnavailable ->
            webMediaSearchPanelToggle.visibility = videoSearchUnavailable.toGoneOrVisible()
            // When video is unavailable the toggle is hidden, so it is forced to FIRST and the
            // view model switched to image; otherwise the panel could stay in video mode with no
            // way back.
            if (videoSearchUnavailable) {
                webMediaSearchPanelToggle.setState(Toggle.State.FIRST)
                viewModel.switchToImage()
            }
        }
    }

    private fun bindWebSearchPanelToCollapsed() {
        bind(viewModel.isCollapsed) { collapsed ->
            val contentType = viewModel.contentType.first()
            imageLegalLayout.visibility =
                (!collapsed && contentType == ContentType.IMAGE).toVisibleOrInvisible()
            videoLegalLayout.visibility =
                (!collapsed && contentType == ContentType.VIDEO).toVisibleOrInvisible()
            webMediaSearchPanelBorder.visibility = collapsed.toGoneOrVisible()
        }
    }

    private fun bindLegalGroupVisibilityToContentType() {
        bind(viewModel.contentType) { contentType ->
            if (viewModel.isCollapsed.first()) {
                imageLegalLayout.setInvisible()
                videoLegalLayout.setInvisible()
            } else {
                imageLegalLayout.setVisibleOrGone(contentType == ContentType.IMAGE)
                videoLegalLayout.setVisibleOrGone(contentType == ContentType.VIDEO)
            }
        }
    }

    private fun clearSearchQuery() {
        webMediaSearchPanelInput.setQuery("", false)
        nullableViewModel?.clearSearchResults()
    }

    /**
     * Both flags are masked out of the existing input type, and all other bits are kept.
     */
    private fun setSearchViewInputType() {
        // Clears the no-suggestions and auto-complete input flags
        webMediaSearchPanelInput.inputType = webMediaSearchPanelInput.inputType and
                0x90000.inv()
    }

    private fun setImageLegalLayoutText() {
        val imageProviderName = context.getString(R.string.web_search_panel_pixabay)
        imageProvider.text = context.getString(
            R.string.web_search_panel_results_provided_by_text,
            imageProviderName
        )
    }

    private fun setQueryTextListeners() {
        webMediaSearchPanelInput.setOnQueryTextFocusChangeListener { _, hasFocus ->
            webMediaSearchPanelInput.isSelected = hasFocus
        }
        webMediaSearchPanelInput.setOnQueryTextListener(object :
            androidx.appcompat.widget.SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                nullableViewModel?.search(query)
                webMediaSearchPanelInput.clearFocus()
                // Returning false leaves the SearchView to run its default submit handling after
                // the search has been started.
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                // Marking every change as handled means typing triggers nothing, and a search
                // starts only on submit.
                return true
            }
        })
    }

    private fun setCloseButtonListener() {
        searchCloseButton.setOnClickListener { clearSearchQuery() }
    }

    private fun setMediaPanelToggleListener() {
        webMediaSearchPanelToggle.onClickListener = { state: Toggle.State ->
            webMediaSearchPanelInput.clearFocus()
            when (state) {
                // FIRST means image and SECOND video, the same mapping the video-unavailable
                // handler relies on; any other state is ignored.
                Toggle.State.FIRST -> nullableViewModel?.switchToImage()
                Toggle.State.SECOND -> nullableViewModel?.switchToVideo()
                else -> {
                }
            }
            Unit
        }
    }

    private fun setLegalLabelButtonListeners() {
        imageLegalNotice.setOnClickListener { nullableViewModel?.openSmartTermsOfService() }
        youTubeTermsOfService.setOnClickListener { nullableViewModel?.openYoutubeTermsOfService() }
        googlePrivacyPolicy.setOnClickListener { nullableViewModel?.openGooglePrivacyPolicy() }
    }
}
