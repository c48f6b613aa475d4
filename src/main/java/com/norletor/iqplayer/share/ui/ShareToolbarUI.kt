/*
 * Connects the share panel's views and the command bar's share button to a ShareViewModel. The
 * constructor adds the share button and click and touch listeners, which look up nullableViewModel
 * each time they fire. bind() then subscribes view-model flags to each view's visibility, toggled
 * state or enabled look, so the view model decides what is shown. Command bar clicks and touches
 * on the navigation intercept view are turned into view-model calls that hide or toggle the popup,
 * the file explorer and the keyboard.
 */
package com.norletor.iqplayer.share.ui

import android.view.View

import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner

import com.norletor.commoncommandbar.buttons.ButtonInfo
import com.norletor.commonplayer.ui.LateBindingLifecycleUI
import com.norletor.commonplayer.view.fade
import com.norletor.commonplayer.view.toVisibleOrGone
import com.norletor.iqplayer.R
import com.norletor.iqplayer.databinding.WhiteboardActivityBinding
import com.norletor.iqplayer.share.viewmodel.ShareViewModel
import com.norletor.iqplayer.util.commandbar.CommandBarHelper

import kotlinx.coroutines.CoroutineScope

class ShareToolbarUI(
    lifecycleOwner: LifecycleOwner,
    private val activityBinding: WhiteboardActivityBinding,
    private val commandBarHelper: CommandBarHelper
) : LateBindingLifecycleUI<ShareViewModel>(lifecycleOwner) {

    /**
     * The views are all read once from the activity binding at construction. The listeners and
     * bindings below reuse these references rather than looking them up again.
     */
    private val shareLayout = activityBinding.sharePanelToolbarLayout
    private val exportAsPdfButton = shareLayout.exportPdfButton
    private val saveCopy = shareLayout.saveCopyButton
    private val moreOptions = shareLayout.moreShareOptionsButton
    private val shareProgressLayout = activityBinding.sharePanelPdfConversionProgressLayout
    private val shareFileExplorerLayout = activityBinding.sharePanelFileExplorerPopupLayout
    private val shareFileExplorerCancelButton = shareFileExplorerLayout.shareFileExplorerCancelButton
    private val shareFileExplorerSaveButton = shareFileExplorerLayout.shareFileExplorerSaveButton
    private val sharePanelSaveToastLayout = activityBinding.sharePanelSaveToastLayout

    /**
     * super.bind is called first, before any helper reads viewModel. Each helper then connects one
     * view-model flag to one view or to the share button's state.
     */
    override fun bind(s: CoroutineScope, vm: ShareViewModel) {
        super.bind(s, vm)
        bindToShareButton()
        bindToShareButtonToggled()
        bindToShareFileExplorerView()
        bindToShareConversionProgress()
        bindToShareSaveToast()
        bindToShareSaveEnabled()
        setupToastClickListener()
    }

    /**
     * These listeners call the view model through nullableViewModel, so a click or touch that
     * arrives while it is null does nothing.
     */
    init {
        addShareButtonToCCB()
        setupShareButtonsOnClickListeners()
        setupShareFileExplorer()
        setupToastClickListener()
        setupTouchInterceptListener()
    }

    private fun addShareButtonToCCB() {
        // The id "button_share_panel" is also matched in the handlers below, so all uses must
        // change together. The button starts hidden until isShareableLesson reports true.
        val shareButton = ButtonInfo.ButtonInfoBuilder("button_share_panel")
            .withVisible(false)
            .withColorFilterEnabled(true)
            .build()
        commandBarHelper.addButton(shareButton)
    }

    private fun bindToShareButton() {
        bind(viewModel.isShareableLesson) {
            commandBarHelper.setButtonVisible("button_share_panel", it)
        }
        // Any command bar click closes the file explorer; only the share button keeps the popup toggling
        bind(commandBarHelper.click) { event ->
            viewModel.hideShareFileExplorerView()
            viewModel.hideSharePopupKeyboard()
            // For any other button this is false, so the USB receiver call and the popup call both
            // get false. For example, a tap on another button hides the popup instead of toggling
            // it.
            val isShareButton = event.buttonId == "button_share_panel"
            viewModel.addOrRemoveUsbReceiver(isShareButton)
            viewModel.toggleOrHideSharePopup(isShareButton)
        }
    }

    private fun bindToShareButtonToggled() = bind(viewModel.isShareSelected) {
        commandBarHelper.setButtonToggled("button_share_panel", it)
        // The button's toggled state and the toolbar's visibility follow the same flag, so they
        // cannot disagree.
        shareLayout.sharePanelToolbar.visibility = it.toVisibleOrGone()
    }

    private fun bindToShareFileExplorerView() = bind(viewModel.isShareFileExplorer) {
        shareFileExplorerLayout.shareFileExplorerLayout.visibility = it.toVisibleOrGone()
    }

    private fun bindToShareConversionProgress() = bind(viewModel.isShareConversion) {
        shareProgressLayout.shareConversionProgressLayout.visibility = it.toVisibleOrGone()
    }

    private fun bindToShareSaveToast() = bind(viewModel.isShareSave) {
        // This panel fades in and out instead of switching visibility at once.
        sharePanelSaveToastLayout.shareSaveToastLayout.fade(it)
    }

    private fun bindToShareSaveEnabled() = bind(viewModel.isShareSaveEnabled) {
        // The enabled state and the background colour are set from the same value, so a disabled
        // save button also looks inactive.
        shareFileExplorerSaveButton.run {
            isEnabled = it
            setBackgroundColor(
                ContextCompat.getColor(
                    context,
                    if (it) R.color.blue_color else R.color.inactive_button_background
                )
            )
        }
    }

    private fun setupToastClickListener() = nullableViewModel?.run {
        setToastClickListener()
    }

    private fun setupTouchInterceptListener() = bind(activityBinding.navigationTouchInterceptView.touch) {
        // The keyboard is hidden only while the file explorer is visible. The popup is hidden on
        // every touch either way.
        if (shareFileExplorerLayout.shareFileExplorerLayout.visibility == View.VISIBLE) {
            nullableViewModel?.hideSharePopupKeyboard()
        }
        nullableViewModel?.hideSharePopup()
    }

    private fun setupShareButtonsOnClickListeners() {
        exportAsPdfButton.setOnClickListener {
            nullableViewModel?.hideSharePopupKeyboard()
            nullableViewModel?.exportAsPdf()
        }
        saveCopy.setOnClickListener {
            nullableViewModel?.hideSharePopupKeyboard()
            nullableViewModel?.saveCopy()
        }
        moreOptions.setOnClickListener {
            nullableViewModel?.hideSharePopupKeyboard()
            nullableViewModel?.shareToApp()
        }
    }

    private fun setupShareFileExplorer() {
        shareFileExplorerCancelButton.setOnClickListener {
            nullableViewModel?.toggleShareFileExplorerView()
        }

        shareFileExplorerSaveButton.setOnClickListener {
            // The lifecycle owner and the coroutine scope are handed to the view model, which uses
            // them for the save.
            nullableViewModel?.savePdfOrNotebookFileToLocation(lifecycleOwner, scope)
        }
    }
}
