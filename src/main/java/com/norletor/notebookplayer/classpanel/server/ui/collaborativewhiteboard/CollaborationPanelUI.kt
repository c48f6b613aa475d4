/*
 * Connects a collaboration panel view model to the panel's views once `bind` is called: each flow
 * in the view model is collected into a visibility, image or text change, and click listeners send
 * user actions back. The whole panel shows only for local lessons. The availability flag decides
 * whether the convert button and its description show, or the in-progress description in their
 * place. `contentSummary` fills both description texts. A local `isHintVisible` flow, driven by
 * the hint icon, shows or hides the hint and marks the icon as activated.
 */
package com.norletor.notebookplayer.classpanel.server.ui.collaborativewhiteboard

import android.content.Context
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner

import com.norletor.classpanel.R
import com.norletor.classpanel.databinding.ClassPanelCollaborationPanelViewBinding
import com.norletor.classpanel.databinding.ClassPanelHintViewBinding
import com.norletor.classpanel.databinding.ClassPanelWithNetworkViewBinding
import com.norletor.commonplayer.ui.LateBindingLifecycleUI
import com.norletor.commonplayer.util.kotlin.toggle
import com.norletor.commonplayer.view.toGoneOrVisible
import com.norletor.commonplayer.view.toVisibleOrGone
import com.norletor.notebookplayer.classpanel.server.android.AndroidBitmapImage
import com.norletor.notebookplayer.classpanel.server.domain.CollaborationState
import com.norletor.notebookplayer.classpanel.server.ui.PageContentType

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow

class CollaborationPanelUI(
    lifecycleOwner: LifecycleOwner,
    binding: ClassPanelWithNetworkViewBinding,
) : LateBindingLifecycleUI<CollaborationPanelViewModel>(lifecycleOwner) {

    private val context: Context = binding.root.context
    private val collaborationPanelView: ClassPanelCollaborationPanelViewBinding = binding.classPanelCollaborationPanelView
    private val collaborationPanelButton: ConstraintLayout = collaborationPanelView.collaborationPanelButtonLayout
    private val pagePreviewView: ImageView = collaborationPanelView.collaborationPanelPagePreview
    private val previewLoadingView: ProgressBar = collaborationPanelView.collaborationPanelPreviewLoading
    private val description: TextView = collaborationPanelView.collaborationPanelDescription
    private val inProgressDescription: TextView = collaborationPanelView.collaborationPanelConvertedDescription
    private val hintIconView: ImageView = collaborationPanelView.collaborationPanelHintIcon
    private val hint: ClassPanelHintViewBinding = collaborationPanelView.collaborationPanelHint
    /**
     * Hint state is kept in this UI, not the view model; it starts hidden.
     */
    private val isHintVisible = MutableStateFlow(false)

    override fun bind(s: CoroutineScope, vm: CollaborationPanelViewModel) {
        // The superclass is handed `vm` first; the `viewModel` property is read only after that
        // call.
        super.bind(s, vm)

        val viewModel = this.viewModel

        // The button is re-enabled on every bind, whatever state it was left in before.
        collaborationPanelButton.isEnabled = true

        hint.hintText.setText(R.string.class_panel_collaboration_tooltip_collaboration)

        bind(viewModel.collaborationInteractor.isLocalLesson) { isLocalLesson ->
            collaborationPanelView.root.setVisibility(
                toVisibleOrGone(isLocalLesson)
            )
        }

        bind(viewModel.isCollaborationAvailable) { isCollaborationAvailable ->
            collaborationPanelButton.setVisibility(
                toVisibleOrGone(isCollaborationAvailable)
            )

            // This only forces the hint closed; when availability turns true again the hint stays
            // hidden until the icon is tapped.
            if (!isCollaborationAvailable) {
                isHintVisible.value = false
            }

            description.setVisibility(
                toVisibleOrGone(isCollaborationAvailable)
            )
            // This is the opposite of the mapping above: available = true gives GONE here and
            // VISIBLE for the button and description, and false gives the reverse.
            inProgressDescription.setVisibility(
                isCollaborationAvailable.toGoneOrVisible()
            )
        }

        collaborationPanelButton.setOnClickListener {
            // A tap only asks the interactor for the ENABLED state; this UI changes no view itself
            // until the bound flows emit.
            viewModel.collaborationInteractor.setCollaborationState(CollaborationState.ENABLED)
        }

        bind(viewModel.pagePreview) { img ->
            val preview = img as AndroidBitmapImage

            pagePreviewView.setImageBitmap(preview.bitmap)
        }

        bind(viewModel.isPreviewLoading) { isPreviewLoading ->
            previewLoadingView.setVisibility(
                toVisibleOrGone(isPreviewLoading)
            )
        }

        hintIconView.setOnClickListener {
            // Flipping the flow is enough, because the collector below updates the icon and the
            // hint view.
            isHintVisible.toggle()
        }

        bind(isHintVisible) { isVisible ->
            hintIconView.isActivated = isVisible
            hint.root.setVisibility(toVisibleOrGone(isVisible))
        }

        bind(viewModel.contentSummary) {
            // `description` is written only for CONTENT. For every other type it keeps the last
            // text it was given, and only `inProgressDescription` changes.
            when (it) {
                PageContentType.UNKNOWN, PageContentType.DISABLED -> {
                    // Clearing the text leaves the in-progress view's visibility as the
                    // availability flag set it.
                    inProgressDescription.text = ""
                }

                PageContentType.CONTENT -> {
                    description.text = context.getString(
                        R.string.class_panel_collaboration_panel_page_can_be_converted
                    )
                    inProgressDescription.text = context.getString(
                        R.string.class_panel_collaboration_panel_page_was_converted
                    )
                }

                PageContentType.INDIVIDUAL_ACTIVITY -> {
                    // These "already" texts appear while `inProgressDescription` is visible, which
                    // is when collaboration is unavailable.
                    inProgressDescription.text = context.getString(
                        R.string.class_panel_conversion_page_already_individual_activity
                    )
                }

                PageContentType.COLLABORATIVE_ACTIVITY -> {
                    inProgressDescription.text = context.getString(
                        R.string.class_panel_conversion_page_already_collaborative_activity
                    )
                }

                PageContentType.YOUTUBE_VIDEO -> {
                    inProgressDescription.text = context.getString(
                        R.string.class_panel_conversion_page_already_youtube_video
                    )
                }
            }
        }
    }
}
