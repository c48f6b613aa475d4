/*
 * Shows a developer toolbar whose buttons forward clicks to the content panel, template panel and
 * navigation view models, plus one button that toggles the developer options panel. All wiring
 * happens in the constructor: it hides the widgets web view, makes the toolbar visible, then
 * attaches one click listener per button. Nothing is kept besides the button references and one
 * visibility flag.
 */
package com.norletor.iqplayer.developer.ui

import android.view.View
import android.widget.Button

import com.norletor.iqplayer.contentpanel.viewmodel.ContentPanelViewModel
import com.norletor.iqplayer.databinding.WhiteboardActivityBinding
import com.norletor.iqplayer.navigation.viewmodel.NavigationViewModel
import com.norletor.iqplayer.template.panel.TemplatePanelViewModel

class DeveloperToolbarUI(
    activityBinding: WhiteboardActivityBinding,
    contentPanelViewModel: ContentPanelViewModel,
    templatePanelViewModel: TemplatePanelViewModel,
    navigationViewModel: NavigationViewModel,
) {
    /**
     * Tracks the options panel state for this toolbar only; it starts false, so the first click
     * shows the panel whatever its current visibility.
     */
    private var developerOptionsPanelVisibility = false

    private val addContentButton: Button =
        activityBinding.developerToolbarView.developerToolbarAddContentButton
    private val addTemplateButton: Button =
        activityBinding.developerToolbarView.developerToolbarAddTemplateButton
    private val pageSorterButton: Button =
        activityBinding.developerToolbarView.developerToolbarPageSorterButton
    private val pageUpButton: Button =
        activityBinding.developerToolbarView.developerToolbarPageUpButton
    private val pageDownButton: Button =
        activityBinding.developerToolbarView.developerToolbarPageDownButton
    private val developerOptionsButton: Button =
        activityBinding.developerToolbarView.developerToolbarDeveloperOptionsButton

    init {

        activityBinding.widgetsWebView.visibility = View.GONE
        activityBinding.developerToolbarView.root.visibility = View.VISIBLE

        addContentButton.setOnClickListener {
            contentPanelViewModel.toggle()
        }

        addTemplateButton.setOnClickListener {
            templatePanelViewModel.toggle()
        }

        pageSorterButton.setOnClickListener {
            navigationViewModel.togglePageSorterPopup()
        }

        pageUpButton.setOnClickListener {
            navigationViewModel.openPreviousPage()
        }

        pageDownButton.setOnClickListener {
            navigationViewModel.openNextPage()
        }

        // Sets the panel's visibility from the flag instead of reading it from the view, then
        // flips the flag.
        developerOptionsButton.setOnClickListener {
            if (developerOptionsPanelVisibility.not()) {
                activityBinding.developerOptionsView.root.visibility = View.VISIBLE
                developerOptionsPanelVisibility = true
            } else {
                activityBinding.developerOptionsView.root.visibility = View.GONE
                developerOptionsPanelVisibility = false
            }
        }
    }
}
