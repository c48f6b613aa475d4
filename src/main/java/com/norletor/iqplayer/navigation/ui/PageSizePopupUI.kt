/*
 * Drives the page sorter's page-size popup: a menu of three page-size options plus two warning
 * notifications, all looked up from the activity's binding. The constructor wires click and layout
 * listeners before any view model exists, so click handlers go through the nullable view model and
 * do nothing until `bind` supplies one. After binding, view-model state sets popup visibility,
 * per-option enabled flags and warning visibility, while taps on the command bar or the
 * touch-intercept view dismiss warnings. Option placement is handled with constraint edits: each
 * show resets the list to hang downward, and a layout listener flips it upward if it overflows.
 */
package com.norletor.iqplayer.navigation.ui

import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.isVisible
import androidx.lifecycle.LifecycleOwner
import com.norletor.commonplayer.ui.LateBindingLifecycleUI
import com.norletor.iqplayer.R
import com.norletor.iqplayer.databinding.WhiteboardActivityBinding
import com.norletor.iqplayer.navigation.domain.PageSize
import com.norletor.iqplayer.navigation.viewmodel.PageSizePopupViewModel
import com.norletor.iqplayer.util.commandbar.CommandBarHelper
import kotlinx.coroutines.CoroutineScope

class PageSizePopupUI(
    lifecycleOwner: LifecycleOwner,
    activityBinding: WhiteboardActivityBinding,
    private val commandBarHelper: CommandBarHelper
) : LateBindingLifecycleUI<PageSizePopupViewModel>(lifecycleOwner) {
    private val binding = activityBinding.navigationPageSorterChangePageSizePopupLayout
    private val rootView = binding.root
    /**
     * Fades the popup's root view in and out; `bind` uses it for every visibility change instead
     * of toggling the view directly.
     */
    private val animator = PageSorterPopupMenuAnimator(rootView)
    private val navigationTouchInterceptView = activityBinding.navigationTouchInterceptView
    /**
     * The three option buttons map one-to-one to `PageSize.To4x3`, `To16x9` and `To16x9Large` in
     * `listenToUI`, and their enabled state comes from matching view-model flags.
     */
    private val navigationPageSorterPageSizePopupMenu4x3 =
        binding.navigationPageSorterPageSizePopupMenu4x3
    private val navigationPageSorterPageSizePopupMenu16x9 =
        binding.navigationPageSorterPageSizePopupMenu16x9
    private val navigationPageSorterPageSizePopupMenu16x9Large =
        binding.navigationPageSorterPageSizePopupMenu16x9Large
    private val pageResizeWarningNotification = activityBinding.pageResizeWarningNotification
    private val tooLargePageSizeWarningNotification = activityBinding.tooLargePageSizeWarningNotification
    /**
     * Both warnings share one notification layout, so each has its own OK and Cancel pair.
     * `setupPageSizeWarning` and `setupPageResizeWarning` fill in the text that tells them apart.
     */
    private val pageResizeWarningNotificationCancel =
        pageResizeWarningNotification.commonWarningNotificationCancel
    private val pageResizeWarningNotificationOk =
        pageResizeWarningNotification.commonWarningNotificationOk
    private val tooLargePageSizeWarningNotificationCancel =
        tooLargePageSizeWarningNotification.commonWarningNotificationCancel
    private val tooLargePageSizeWarningNotificationOk =
        tooLargePageSizeWarningNotification.commonWarningNotificationOk
    private val navigationPageSorterPageSizePopupMenuOptionLayout =
        binding.navigationPageSorterPageSizePopupMenuOptionLayout

    /**
     * These setup calls only touch views and register listeners, so they can run before any view
     * model is bound.
     */
    init {
        setupPageSizeWarning()
        setupPageResizeWarning()
        listenToLayoutChanges()
        listenToUI()
    }

    /**
     * `super.bind` runs first so that `viewModel` is set before the state bindings below read it.
     */
    override fun bind(s: CoroutineScope, vm: PageSizePopupViewModel) {
        super.bind(s, vm)
        bind(viewModel.isVisible) {
            if (it) {
                // Showing resets the list to the downward layout before fading in, so a flip from
                // an earlier showing is not carried over. The layout listener can flip it again if
                // it still overflows.
                resetConstraints(false)
                animator.fadeInAndMakeVisible()
            } else {
                animator.fadeOutAndMakeGone()
            }
        }
        bind(viewModel.is4x3Enabled) {
            navigationPageSorterPageSizePopupMenu4x3.isEnabled = it
        }
        bind(viewModel.is16x9Enabled) {
            navigationPageSorterPageSizePopupMenu16x9.isEnabled = it
        }
        bind(viewModel.is16x9LargeEnabled) {
            navigationPageSorterPageSizePopupMenu16x9Large.isEnabled = it
        }
        bind(viewModel.isResizeWarningVisible) { isVisible ->
            pageResizeWarningNotification.root.isVisible = isVisible
        }
        bind(viewModel.isTooLargeWarningVisible) { isVisible ->
            tooLargePageSizeWarningNotification.root.isVisible = isVisible
        }
        // Any command-bar click or touch on the intercept view clears both warnings through
        // `dismissWarnings`, without going through their buttons.
        bind(commandBarHelper.click) {
            viewModel.dismissWarnings()
        }
        bind(navigationTouchInterceptView.touch) {
            viewModel.dismissWarnings()
        }
    }

    private fun setupPageSizeWarning() {
        tooLargePageSizeWarningNotification.apply {
            commonWarningNotificationMessage
                .setText(R.string.navigation_page_sorter_too_large_page_size_warning_message)
            commonWarningNotificationOk
                .setText(R.string.navigation_page_sorter_too_large_page_size_warning_resize)
            // Cancel is made visible and relabelled "ignore" here. Its handler calls
            // `dismissTooLargePageWarning`, while OK ("resize") calls `fixTooLargePage`.
            commonWarningNotificationCancel.isVisible = true
            commonWarningNotificationCancel
                .setText(R.string.common_ignore)
        }
    }

    private fun setupPageResizeWarning() {
        pageResizeWarningNotification.apply {
            commonWarningNotificationMessage
                .setText(R.string.navigation_page_sorter_page_size_warning_message)
            commonWarningNotificationOk.setText(android.R.string.ok)
            commonWarningNotificationCancel.isVisible = true
            commonWarningNotificationCancel.setText(R.string.common_cancel)
        }
    }

    private fun listenToLayoutChanges() {
        // flip the option list upwards when it would overflow the bottom of the popup
        rootView.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            if (navigationPageSorterPageSizePopupMenuOptionLayout.bottom > rootView.measuredHeight) {
                resetConstraints(true)
            }
        }
    }

    private fun listenToUI() {
        pageResizeWarningNotificationCancel.setOnClickListener {
            // Each handler uses the safe call, so a click before `bind` is silently ignored.
            nullableViewModel?.dismissResizeWarning()
        }
        pageResizeWarningNotificationOk.setOnClickListener {
            nullableViewModel?.setPageSizeFromResizeWarning()
        }
        tooLargePageSizeWarningNotificationOk.setOnClickListener {
            nullableViewModel?.fixTooLargePage()
        }
        tooLargePageSizeWarningNotificationCancel.setOnClickListener {
            nullableViewModel?.dismissTooLargePageWarning()
        }
        navigationPageSorterPageSizePopupMenu4x3.setOnClickListener {
            nullableViewModel?.setPageSize(PageSize.To4x3)
        }
        navigationPageSorterPageSizePopupMenu16x9.setOnClickListener {
            nullableViewModel?.setPageSize(PageSize.To16x9)
        }
        navigationPageSorterPageSizePopupMenu16x9Large.setOnClickListener {
            nullableViewModel?.setPageSize(PageSize.To16x9Large)
        }
    }

    /**
     * Edits a clone of the root's current constraints, so every other constraint stays as it is.
     * Only the option list's vertical anchor against the alignment text changes. When flipped, its
     * bottom edge meets the text's bottom and the list grows upward. Otherwise its top edge meets
     * the text's top and it grows downward.
     */
    private fun resetConstraints(flip: Boolean) {
        rootView.apply {
            val amendedConstraints = ConstraintSet()
            amendedConstraints.clone(this)
            if (flip) {
                // The opposite edge is cleared first so the list is never pinned at both top and
                // bottom.
                amendedConstraints.clear(
                    R.id.navigation_page_sorter_page_size_popup_menu_option_layout,
                    ConstraintSet.TOP
                )
                amendedConstraints.connect(
                    R.id.navigation_page_sorter_page_size_popup_menu_option_layout,
                    ConstraintSet.BOTTOM,
                    R.id.navigation_page_sorter_page_size_popup_menu_alignment_text,
                    ConstraintSet.BOTTOM
                )
            } else {
                amendedConstraints.clear(
                    R.id.navigation_page_sorter_page_size_popup_menu_option_layout,
                    ConstraintSet.BOTTOM
                )
                amendedConstraints.connect(
                    R.id.navigation_page_sorter_page_size_popup_menu_option_layout,
                    ConstraintSet.TOP,
                    R.id.navigation_page_sorter_page_size_popup_menu_alignment_text,
                    ConstraintSet.TOP
                )
            }
            // Applying the set triggers a new layout pass, which runs the overflow listener again.
            amendedConstraints.applyTo(this)
        }
    }
}
