/*
 * Adds three command-bar buttons (previous page, page sorter panel, next page) at construction
 * and, once bound to a NavigationViewModel, links command-bar clicks and touches on the intercept
 * view to view-model actions. View-model flows for the open page numbers and the sorter selection
 * feed back into the sorter button's remote views and toggle state. Several handlers collect the
 * same click flow, so a single click can run more than one of them.
 */
package com.norletor.iqplayer.navigation.ui

import android.widget.RemoteViews

import androidx.lifecycle.LifecycleOwner

import com.norletor.commoncommandbar.buttons.ButtonInfo
import com.norletor.commoncommandbar.buttons.enums.ButtonRegion
import com.norletor.commonplayer.ui.LateBindingLifecycleUI
import com.norletor.iqplayer.App
import com.norletor.iqplayer.R
import com.norletor.iqplayer.databinding.WhiteboardActivityBinding
import com.norletor.iqplayer.navigation.viewmodel.NavigationViewModel
import com.norletor.iqplayer.util.commandbar.CommandBarHelper

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.filter

/**
 * A class to bind the Command bar to the appropriate view model and respond to button clicks.
 */
class NavigationToolbarUI(
    lifecycleOwner: LifecycleOwner,
    private val activityBinding: WhiteboardActivityBinding,
    private val commandBarHelper: CommandBarHelper,
) : LateBindingLifecycleUI<NavigationViewModel>(lifecycleOwner) {

    /**
     * The buttons are added in this order: previous, sorter, next. Only the sorter button carries
     * remote views and an explicit region, which is the bottom region. The other two are added by
     * name alone.
     */
    init {
        commandBarHelper.addButton("button_prev_page")

        val remoteViews = createPageSorterRemoteViews()
        val buttonName = "button_page_sorter_panel"
        val buttonInfo = ButtonInfo.ButtonInfoBuilder(buttonName).withRemoteViews(remoteViews)
            .withRegion(ButtonRegion.BUTTON_REGION_BOTTOM).build()
        commandBarHelper.addButton(buttonInfo)

        commandBarHelper.addButton("button_next_page")
    }

    override fun bind(s: CoroutineScope, vm: NavigationViewModel) {
        super.bind(s, vm)
        bindPageSorterButton()
        bindPreviousPageButton()
        bindNextPageButton()
        bindPageSorterPageBackgroundPopup()
        bindTouchInterceptListener()
    }

    private fun bindPreviousPageButton() {
        bind(commandBarHelper.click.filter {
            it.buttonId == "button_prev_page"
        }) {
            viewModel.openPreviousPage()
        }
    }

    private fun bindPageSorterButton() {
        // Previous and next clicks are also collected by their own handlers, which change the
        // page. This branch leaves the popup as it is for those clicks, while any other button
        // closes it.
        bind(commandBarHelper.click) {
            when (it.buttonId) {
                "button_page_sorter_panel" -> viewModel.togglePageSorterPopup()
                // Page navigation keeps the page sorter popup open
                "button_prev_page", "button_next_page" -> Unit
                else -> viewModel.hidePageSorterPopup()
            }
        }

        // Each emission inflates a fresh RemoteViews from the layout and sets only the open_page
        // text. It then replaces the button's views wholesale.
        bind(viewModel.openPageNumbers) { openPages ->
            val remoteViews = createPageSorterRemoteViews()
            remoteViews.setCharSequence(R.id.open_page, "setText", openPages)
            commandBarHelper.setButtonRemoteViews("button_page_sorter_panel", remoteViews)
        }

        bind(viewModel.isPageSorterSelected) {
            commandBarHelper.setButtonToggled("button_page_sorter_panel", it)
        }
    }

    private fun bindNextPageButton() {
        bind(commandBarHelper.click.filter {
            it.buttonId == "button_next_page"
        }) {
            viewModel.openNextPage()
        }
    }

    private fun bindPageSorterPageBackgroundPopup() {
        // This collector is unfiltered, so every button click hides the page popup menu, including
        // the sorter toggle and the navigation buttons.
        bind(commandBarHelper.click) {
            viewModel.hidePageSorterPagePopupMenu()
        }
    }

    private fun bindTouchInterceptListener() {
        bind(activityBinding.navigationTouchInterceptView.touch) {
            viewModel.hidePageSorterPopup()
        }
    }

    private fun createPageSorterRemoteViews(): RemoteViews {
        return RemoteViews(
            App.packageName,
            R.layout.navigation_page_sorter_button_remote_view,
        )
    }

}
