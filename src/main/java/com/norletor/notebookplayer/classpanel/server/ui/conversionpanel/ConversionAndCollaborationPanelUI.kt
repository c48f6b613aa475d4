/*
 * Binds a conversion panel view to a view-model facade. When the current page is convertible it
 * shows workspace, handout and whole-class conversion buttons; otherwise it shows a status layout
 * with a page preview and a description of the page's content type. All listeners and flow
 * subscriptions are installed in bind, after super.bind, because each of them reads viewModel. The
 * preview bitmap and the loading state are copied into both layouts, and a local hint flag shows
 * or hides the three tooltip rows together.
 */
package com.norletor.notebookplayer.classpanel.server.ui.conversionpanel

import android.view.View
import androidx.lifecycle.LifecycleOwner
import com.norletor.classpanel.R
import com.norletor.classpanel.databinding.ClassPanelConversionAndCollaborationPanelViewBinding
import com.norletor.commonplayer.ui.LateBindingLifecycleUI
import com.norletor.commonplayer.util.kotlin.toggle
import com.norletor.commonplayer.view.toGoneOrVisible
import com.norletor.commonplayer.view.toVisibleOrGone
import com.norletor.notebookplayer.classpanel.server.android.AndroidBitmapImage
import com.norletor.notebookplayer.classpanel.server.domain.CollaborationState
import com.norletor.notebookplayer.classpanel.server.domain.LessonPageLabConversionType
import com.norletor.notebookplayer.classpanel.server.ui.PageContentType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * setCollaborationState is called only by the collaboration button, never by the workspace or
 * handout buttons.
 */
class ConversionAndCollaborationPanelUI(
    lifecycleOwner: LifecycleOwner,
    binding: ClassPanelConversionAndCollaborationPanelViewBinding,
    private val setCollaborationState: (CollaborationState) -> Unit
) : LateBindingLifecycleUI<ConversionAndCollaborationPanelUI.ViewModelFacade>(lifecycleOwner) {

    private val rootView = binding.root

    private val context = rootView.context
    private val workspaceButton = binding.conversionAndCollaborationPanelWorkspaceButton
    private val handoutButton = binding.conversionAndCollaborationPanelHandoutButton
    private val collaborationButton = binding.conversionAndCollaborationPanelCollaborationButton
    private val preview = binding.conversionAndCollaborationPanelPagePreview
    private val previewLoading = binding.conversionAndCollaborationPanelPreviewLoading
    private val hintIcon = binding.conversionAndCollaborationPanelHintIcon
    private val selectionLayout = binding.conversionAndCollaborationPanelSelectionLayout

    private val handoutsHint = binding.conversionAndCollaborationPanelHandoutHint
    private val workspacesHint = binding.conversionAndCollaborationPanelWorkspaceHint
    private val collaborationHint = binding.conversionAndCollaborationPanelCollaborationHint

    private val conversionStatusLayout = binding.conversionAndCollaborationPanelConversionStatusLayout
    private val conversionStatusPreview = binding.conversionAndCollaborationPanelConversionStatusPreview
    private val conversionStatusPreviewLoading = binding.conversionAndCollaborationPanelConversionStatusPreviewLoading
    private val conversionStatusDescription = binding.conversionAndCollaborationPanelConversionStatusDescription

    /**
     * Hint visibility is held in this UI rather than in the facade, so it starts hidden for each
     * new instance.
     */
    private val isHintVisible = MutableStateFlow(false)

    /**
     * The two facade booleans are read only once here, so later changes to them do not update the
     * root visibility until bind runs again.
     */
    override fun bind(s: CoroutineScope, vm: ViewModelFacade) {
        super.bind(s, vm)

        // Non-local lessons always show the panel; local ones only with the shared whiteboard
        rootView.visibility = if (viewModel.isLocalLesson) {
            // For example, a local lesson with the shared whiteboard disabled yields GONE and
            // hides the whole panel.
            viewModel.isSharedWhiteboardEnabled.toVisibleOrGone()
        } else {
            View.VISIBLE
        }

        handoutsHint.hintText.setText(R.string.class_panel_collaboration_tooltip_handout)
        workspacesHint.hintText.setText(R.string.class_panel_collaboration_tooltip_workspace)
        collaborationHint.hintText.setText(R.string.class_panel_collaboration_tooltip_collaboration)

        workspaceButton.setOnClickListener { viewModel.conversionPanel.convertPage(LessonPageLabConversionType.WORKSPACE_CONVERSION) }
        handoutButton.setOnClickListener { viewModel.conversionPanel.convertPage(LessonPageLabConversionType.HANDOUT_CONVERSION) }
        collaborationButton.setOnClickListener {
            viewModel.conversionPanel.convertPage(LessonPageLabConversionType.WHOLE_CLASS_CONVERSION)
            // Whole-class conversion is requested first, then collaboration is switched to ENABLED
            // through the constructor callback.
            setCollaborationState(CollaborationState.ENABLED)
        }

        // The same bitmap goes to both preview views, so whichever layout isConvertible shows
        // displays the current page.
        bind(viewModel.conversionPanel.pagePreview) { image ->
            val bitmapImage = image as AndroidBitmapImage
            preview.setImageBitmap(bitmapImage.bitmap)
            conversionStatusPreview.setImageBitmap(bitmapImage.bitmap)
        }

        // Both spinners follow one flag, so the visible layout shows loading while the preview is
        // being produced.
        bind(viewModel.conversionPanel.isPreviewLoading) { isPreviewLoading ->
            previewLoading.visibility = isPreviewLoading.toVisibleOrGone()
            conversionStatusPreviewLoading.visibility = isPreviewLoading.toVisibleOrGone()
        }

        bind(viewModel.conversionPanel.contentSummary) { type ->
            conversionStatusDescription.text = when (type) {
                PageContentType.CONTENT -> context.getString(R.string.class_panel_conversion_page_can_be_converted)
                PageContentType.INDIVIDUAL_ACTIVITY -> context.getString(R.string.class_panel_conversion_page_already_individual_activity)
                PageContentType.COLLABORATIVE_ACTIVITY -> context.getString(R.string.class_panel_conversion_page_already_collaborative_activity)
                PageContentType.YOUTUBE_VIDEO -> context.getString(R.string.class_panel_conversion_page_already_youtube_video)
                // UNKNOWN and DISABLED both clear the description text, so no stale message stays
                // from an earlier page.
                PageContentType.UNKNOWN -> ""
                PageContentType.DISABLED -> ""
            }
        }

        // The two layouts are mutually exclusive. True shows the selection buttons and hides the
        // status layout, and false does the reverse.
        bind(viewModel.conversionPanel.isConvertible) { isConvertible ->
            selectionLayout.visibility = isConvertible.toVisibleOrGone()
            conversionStatusLayout.visibility = isConvertible.toGoneOrVisible()
        }

        hintIcon.setOnClickListener {
            // Clicking only flips the flow, and the collector below applies the change to the
            // views.
            isHintVisible.toggle()
        }

        bind(isHintVisible) { isVisible ->
            hintIcon.isActivated = isVisible
            handoutsHint.root.visibility = isVisible.toVisibleOrGone()
            workspacesHint.root.visibility = isVisible.toVisibleOrGone()
            collaborationHint.root.visibility = isVisible.toVisibleOrGone()
        }
    }

    /**
     * Carries the two lesson flags read at bind time and the conversion panel view model whose
     * flows drive the preview, loading, content summary and convertibility views.
     */
    data class ViewModelFacade(
        val isLocalLesson: Boolean,
        val isSharedWhiteboardEnabled: Boolean,
        val conversionPanel: ConversionPanelViewModel
    )
}
