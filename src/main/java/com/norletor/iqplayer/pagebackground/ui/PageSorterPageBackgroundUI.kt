/*
 * Connects the page sorter's background popup, a RecyclerView in the whiteboard activity, to
 * PageBackgroundViewModel. bind runs the base binding first, then sets the popup's item layout and
 * sizes, then subscribes to three streams. The visibility stream fades the popup in or out and
 * closes an open color picker when it hides. Touches on the navigation intercept view and command
 * bar clicks also close the picker.
 */
package com.norletor.iqplayer.pagebackground.ui

import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.norletor.iqplayer.R
import com.norletor.iqplayer.databinding.WhiteboardActivityBinding
import com.norletor.iqplayer.pagebackground.viewmodel.PageBackgroundViewModel
import com.norletor.iqplayer.util.commandbar.CommandBarHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * Controls the behaviour of the page sorter color (pick-a-color) popup's background and visibility
 */
class PageSorterPageBackgroundUI(
    lifecycleOwner: LifecycleOwner,
    private val activityBinding: WhiteboardActivityBinding,
    private val commandBarHelper: CommandBarHelper
) : PageBackgroundUIBase(lifecycleOwner, activityBinding.pageBackgroundPageSorterPopupView) {

    private val binding: RecyclerView = activityBinding.pageBackgroundPageSorterPopupView

    override fun bind(s: CoroutineScope, vm: PageBackgroundViewModel) {
        // Runs before the subscriptions below because they read the inherited viewModel.
        super.bind(s, vm)

        configurePopupAppearance(
            R.layout.page_background_page_sorter_background_button,

            binding.resources.getDimensionPixelOffset(R.dimen.page_background_page_sorter_page_popup_item_diameter),
            binding.resources.getDimensionPixelOffset(R.dimen.page_background_page_sorter_popup_edge_item_offset)
        )

        bind(viewModel.pageSorterUIVisibles
            .distinctUntilChanged()) { visible ->
            if (visible) {
                fadeInAndMakeVisible()
            } else {
                fadeOutAndMakeGone()
                // The picker is closed only on hide, and only when it is showing.
                if (isColorPickerShowing()) hideColorPicker()
            }
        }

        bind(activityBinding.navigationTouchInterceptView.touch) {
            // Hide the ui when the user interacts with the navigation touch intercept view.
            viewModel.hidePageSorterPageBackgroundPopup()
            // Hiding through the view model flows back through pageSorterUIVisibles into the block
            // above, so the popup also fades out.
            hideColorPicker()
        }

        // Hides the color picker on any command bar click.
        bind(commandBarHelper.click) {
            hideColorPicker()
        }
    }

}
