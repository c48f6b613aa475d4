/*
 * Shows and hides the new-page background popup from the view model. bind styles the popup's
 * buttons from a layout and dimension resources, then fades the popup in or out as the visibility
 * flow changes. It also dismisses the popup when the workspace is touched.
 */
package com.norletor.iqplayer.pagebackground.ui

import androidx.lifecycle.LifecycleOwner
import com.norletor.iqplayer.R
import com.norletor.iqplayer.databinding.WhiteboardActivityBinding
import com.norletor.iqplayer.pagebackground.viewmodel.PageBackgroundViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.distinctUntilChanged

class NewPageBackgroundUI(
    lifecycleOwner: LifecycleOwner,
    private val activityBinding: WhiteboardActivityBinding
) : PageBackgroundUIBase(lifecycleOwner, activityBinding.pageBackgroundNewPagePopupView) {

    override fun bind(s: CoroutineScope, vm: PageBackgroundViewModel) {
        super.bind(s, vm)

        configurePopupAppearance(
            R.layout.page_background_new_page_background_button,
            activityBinding.root.resources.getDimensionPixelOffset(
                R.dimen.page_background_new_page_popup_item_diameter
            ),
            activityBinding.root.resources.getDimensionPixelOffset(
                R.dimen.page_background_new_page_popup_edge_item_offset
            )
        )

        // distinctUntilChanged drops repeated equal values, so a fade runs only when visibility
        // actually flips.
        bind(viewModel.newPageUIVisibles.distinctUntilChanged()) { visible ->
            if (visible) {
                fadeInAndMakeVisible()
            } else {
                fadeOutAndMakeGone()
                if (isColorPickerShowing()) {
                    hideColorPicker()
                }
            }
        }

        // A workspace touch dismisses both the popup and the color picker, without checking
        // whether the picker is showing.
        bind(activityBinding.workspaceTouchInterceptView.touch) {
            viewModel.hideNewPageBackgroundPopup()
            hideColorPicker()
        }
    }
}
