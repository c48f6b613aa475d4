/*
 * Drives the page conversion panel from a ConversionPanelViewModel. Once bind runs, the two
 * buttons send a workspace or handout conversion request to the view model. Observed view-model
 * values then set the preview image, the description text and what is shown of the panel, the
 * loading indicator and the buttons. Views are cached from the binding at construction, when the
 * root is also made visible.
 */
package com.norletor.notebookplayer.classpanel.server.ui.conversionpanel

import android.content.res.Resources
import android.view.View.VISIBLE
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import com.norletor.classpanel.R
import com.norletor.classpanel.databinding.ClassPanelConversionPanelViewBinding
import com.norletor.commonplayer.ui.LateBindingLifecycleUI
import com.norletor.commonplayer.view.toInvisibleOrVisible
import com.norletor.commonplayer.view.toVisibleOrGone
import com.norletor.commonplayer.view.toVisibleOrInvisible
import com.norletor.notebookplayer.classpanel.server.android.AndroidBitmapImage
import com.norletor.notebookplayer.classpanel.server.domain.LessonPageLabConversionType
import com.norletor.notebookplayer.classpanel.server.ui.PageContentType
import kotlinx.coroutines.CoroutineScope

class ConversionPanelUI(lifecycleOwner: LifecycleOwner, binding: ClassPanelConversionPanelViewBinding) :
    LateBindingLifecycleUI<ConversionPanelViewModel>(lifecycleOwner) {
    private val rootView = binding.root
    private val context = rootView.context
    private val classPanelConversionPanelWorkspaceButtonImage =
        binding.classPanelConversionPanelWorkspaceButtonImage
    private val classPanelConversionPanelWorkspaceButton = binding.classPanelConversionPanelWorkspaceButton
    private val classPanelConversionPanelHandoutButton = binding.classPanelConversionPanelHandoutButton
    private val classPanelConversionPanelPagePreview = binding.classPanelConversionPanelPagePreview
    private val classPanelConversionPanelPageConversionDescription =
        binding.classPanelConversionPanelPageConversionDescription
    private val classPanelConversionPanelPreviewLoading = binding.classPanelConversionPanelPreviewLoading
    private val classPanelConversionPanelButtonLayout = binding.classPanelConversionPanelButtonLayout

    // Converts density-independent pixels to pixels
    private fun getDp(dp: Int) = dp * Resources.getSystem().displayMetrics.density

    /**
     * super.bind has to run first because every listener and handler below reads this.viewModel,
     * which the base class supplies.
     */
    override fun bind(s: CoroutineScope, vm: ConversionPanelViewModel) {
        super.bind(s, vm)

        // Lifts the image above its siblings; on a screen with density 2.0, getDp(2) gives 4
        // pixels.
        classPanelConversionPanelWorkspaceButtonImage.translationZ =
            getDp(2)
        // Both buttons are enabled again on each bind, and a click only forwards its conversion
        // type to the view model.
        classPanelConversionPanelWorkspaceButton.isEnabled = true
        classPanelConversionPanelWorkspaceButton.setOnClickListener {
            this.viewModel.convertPage(LessonPageLabConversionType.WORKSPACE_CONVERSION)
        }
        classPanelConversionPanelHandoutButton.isEnabled = true
        classPanelConversionPanelHandoutButton.setOnClickListener {
            this.viewModel.convertPage(LessonPageLabConversionType.HANDOUT_CONVERSION)
        }
        // The placeholder color shows behind the preview until a bitmap arrives.
        classPanelConversionPanelPagePreview.setBackgroundColor(
            ContextCompat.getColor(
                context,
                R.color.class_panel_workspaces_panel_preview_placeholder
            )
        )
        // The cast throws ClassCastException for any image that is not an AndroidBitmapImage, so
        // the view model must emit only that type.
        bind(this.viewModel.pagePreview) { image ->
            image as AndroidBitmapImage
            classPanelConversionPanelPagePreview.setImageBitmap(image.bitmap)
        }

        bind(this.viewModel.contentSummary) { type ->
            classPanelConversionPanelPageConversionDescription.text =
                when (type) {
                    PageContentType.CONTENT -> context.getString(R.string.class_panel_conversion_page_can_be_converted)
                    PageContentType.INDIVIDUAL_ACTIVITY -> context.getString(R.string.class_panel_conversion_page_already_individual_activity)
                    PageContentType.COLLABORATIVE_ACTIVITY -> context.getString(R.string.class_panel_conversion_page_already_collaborative_activity)
                    PageContentType.YOUTUBE_VIDEO -> context.getString(R.string.class_panel_conversion_page_already_youtube_video)
                    // Unknown and disabled pages clear the text; because when is used as an
                    // expression, a new PageContentType constant will not compile until it gets a
                    // branch here.
                    PageContentType.UNKNOWN, PageContentType.DISABLED -> ""
                }
        }
        bind(this.viewModel.isVisible) { show ->
            rootView.visibility = show.toVisibleOrGone()
        }
        // One flag drives both views through opposite helpers, so the description and the loading
        // indicator swap while a preview loads.
        bind(this.viewModel.isPreviewLoading) { isLoading ->
            classPanelConversionPanelPageConversionDescription.visibility =
                isLoading.toInvisibleOrVisible()
            classPanelConversionPanelPreviewLoading.visibility = isLoading.toVisibleOrGone()
        }
        // When the page is not convertible, the buttons are hidden but still take up their space.
        bind(this.viewModel.isConvertible) { isContent ->
            classPanelConversionPanelButtonLayout.visibility = isContent.toVisibleOrInvisible()
        }
    }

    /**
     * Runs after the fields above are set, so rootView exists; the panel stays shown until
     * isVisible says otherwise.
     */
    init {
        rootView.visibility = VISIBLE
    }
}
