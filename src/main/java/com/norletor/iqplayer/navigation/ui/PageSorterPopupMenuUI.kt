/*
 * Drives the page sorter's popup menu from its view model: visibility changes fade the menu in or
 * out, and a touch on the intercept view asks the view model to hide it. Clicks on the
 * change-background and change-page-size entries move guidelines in the activity layout to the
 * clicked entry's window position, then toggle the matching sub-popup so it opens beside that
 * entry. Before each show, the option list is anchored to the top of the alignment text. A layout
 * listener flips it to the bottom of that text when it reaches past the root's measured height.
 */
package com.norletor.iqplayer.navigation.ui

import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.LifecycleOwner
import com.norletor.commonplayer.ui.LateBindingLifecycleUI
import com.norletor.iqplayer.R
import com.norletor.iqplayer.databinding.WhiteboardActivityBinding
import com.norletor.iqplayer.navigation.viewmodel.PageSorterPopupMenuViewModel
import kotlinx.coroutines.CoroutineScope

class PageSorterPopupMenuUI(
    lifecycleOwner: LifecycleOwner,
    activityBinding: WhiteboardActivityBinding
) : LateBindingLifecycleUI<PageSorterPopupMenuViewModel>(lifecycleOwner) {

    companion object {
        const val BLANK_NOTEBOOK_TEMPLATE_PATH =
            "file:///android_asset/templates/notebooks/whiteboard.notebook"
    }

    private val navigationPageSorterPopupLayout =
        activityBinding.navigationPageSorterPopupLayout
    private val binding = navigationPageSorterPopupLayout
    private val rootView = binding.root
    private val animator = PageSorterPopupMenuAnimator(rootView)
    private val navigationPageSorterPopupMenuChangeBackground =
        binding.navigationPageSorterPopupMenuChangeBackground
    private val navigationPageSorterPageSizePopupMenuHorizontalGuideline = activityBinding
        .navigationPageSorterChangePageSizePopupLayout
        .navigationPageSorterPageSizePopupMenuHorizontalGuideline
    private val navigationPageSorterPopupMenuDeletePage =
        binding.navigationPageSorterPopupMenuDeletePage
    private val navigationPageSorterPopupMenuChangePageSize =
        binding.navigationPageSorterPopupMenuChangePageSize
    private val navigationPageSorterPageBackgroundHorizontalGuideline =
        activityBinding.navigationPageSorterPageBackgroundHorizontalGuideline
    private val navigationPageSorterChangePageSizeVerticalGuideline =
        activityBinding.navigationPageSorterChangePageSizeVerticalGuideline
    private val navigationTouchInterceptView =
        activityBinding.navigationTouchInterceptView
    private val navigationPageSorterPopupMenuOptionLayout =
        binding.navigationPageSorterPopupMenuOptionLayout

    /**
     * Listeners are attached at construction, before any view model is bound, so the click
     * handlers go through nullableViewModel and do nothing until bind has run.
     */
    init {
        listenToLayoutChanges()
        listenToUI()
    }

    override fun bind(
        s: CoroutineScope,
        vm: PageSorterPopupMenuViewModel
    ) {
        super.bind(s, vm)
        // Showing resets the list to top-anchored first, so a flip from an earlier showing does
        // not carry over; the layout listener can flip it again once the new layout is measured.
        bind(viewModel.isVisible) { visible ->
            if (visible) {
                resetConstraints(false)
                animator.fadeInAndMakeVisible()
            } else {
                animator.fadeOutAndMakeGone()
            }
        }
        bind(navigationTouchInterceptView.touch) {
            viewModel.hide()
        }
    }

    private fun listenToLayoutChanges() {
        // Anchor the menu to the bottom of the alignment text when it would overflow the root
        navigationPageSorterPopupLayout.root.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            if (navigationPageSorterPopupMenuOptionLayout.bottom > rootView.measuredHeight) {
                resetConstraints(true)
            }
        }
    }

    private fun listenToUI() {
        navigationPageSorterPopupMenuChangeBackground.setOnClickListener {
            val intArray = IntArray(2)
            // The horizontal guideline goes to the entry's vertical centre in window coordinates,
            // e.g. an entry at window y 400 with height 60 gives 430.
            it.getLocationInWindow(intArray)
            val y = intArray[1] + (it.measuredHeight / 2)
            navigationPageSorterPageBackgroundHorizontalGuideline
                .setGuidelineBegin(y)
            nullableViewModel?.togglePageBackgroundPopup()
        }
        navigationPageSorterPopupMenuDeletePage.setOnClickListener {
            nullableViewModel?.deletePage(BLANK_NOTEBOOK_TEMPLATE_PATH)
        }
        navigationPageSorterPopupMenuChangePageSize.setOnClickListener {
            val intArray = IntArray(2)
            it.getLocationInWindow(intArray)
            val y = intArray[1] + (it.measuredHeight / 2)
            navigationPageSorterPageSizePopupMenuHorizontalGuideline
                .setGuidelineBegin(y)
            // The page size popup also gets a vertical guideline at the entry's right edge, which
            // is its window x plus its width.
            navigationPageSorterChangePageSizeVerticalGuideline
                .setGuidelineBegin(intArray[0] + it.measuredWidth)
            nullableViewModel?.togglePageSizePopup()
        }
    }

    /**
     * Copies the root's current constraints, then anchors the option list to the alignment text:
     * flip=true ties the list's bottom to the text's bottom, otherwise its top to the text's top.
     * The opposite side is cleared first so the list is never pinned at both ends.
     */
    private fun resetConstraints(flip: Boolean) {
        ConstraintSet().apply {
            val rootLayout = navigationPageSorterPopupLayout.root
            this.clone(rootLayout)
            if (flip) {
                clear(
                    R.id.navigation_page_sorter_popup_menu_option_layout,
                    ConstraintSet.TOP
                )
                connect(
                    R.id.navigation_page_sorter_popup_menu_option_layout,
                    ConstraintSet.BOTTOM,
                    R.id.navigation_page_sorter_popup_menu_alignment_text,
                    ConstraintSet.BOTTOM
                )
            } else {
                clear(
                    R.id.navigation_page_sorter_popup_menu_option_layout,
                    ConstraintSet.BOTTOM
                )
                connect(
                    R.id.navigation_page_sorter_popup_menu_option_layout,
                    ConstraintSet.TOP,
                    R.id.navigation_page_sorter_popup_menu_alignment_text,
                    ConstraintSet.TOP
                )
            }
            applyTo(rootLayout)
        }
    }
}
