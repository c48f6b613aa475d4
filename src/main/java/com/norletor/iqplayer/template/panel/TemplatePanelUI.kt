/*
 * Builds the templates panel from a view binding, choosing between an education and an enterprise
 * set of category tiles and pairing each tile with a template category. bind() is called with a
 * scope and a ViewModelFacade; from then on, command-bar clicks and tile clicks are sent to the
 * TemplatePanelViewModel. Flows from the panel's visibility, page availability and selected
 * category are reflected back into the command bar and tile highlights. Several clicks first ask
 * the file-closing notification model whether they may act.
 */
package com.norletor.iqplayer.template.panel

import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner

import com.google.android.material.button.MaterialButton
import com.norletor.commonplayer.ui.LateBindingVisibilityUI
import com.norletor.commonplayer.ui.VisibilitySource
import com.norletor.commonplayer.view.setGone
import com.norletor.commonplayer.view.setVisible
import com.norletor.iqplayer.R
import com.norletor.iqplayer.databinding.TemplatesPanelViewBinding
import com.norletor.iqplayer.fileclosing.FileClosingNotificationViewModel
import com.norletor.iqplayer.template.source.BusinessTemplateCategory
import com.norletor.iqplayer.template.source.ExitTicketsTemplateCategory
import com.norletor.iqplayer.template.source.ExternalFilesTemplateCategory
import com.norletor.iqplayer.template.source.GraphicOrganizerTemplateCategory
import com.norletor.iqplayer.template.source.ManipulativesTemplateCategory
import com.norletor.iqplayer.template.source.TemplateCategory
import com.norletor.iqplayer.util.android.fromStringRes
import com.norletor.iqplayer.util.commandbar.CommandBarHelper

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

/**
 * isEducationPanel is fixed at construction and decides the tile set, which tiles are shown and
 * what tiles two and three do.
 */
class TemplatePanelUI(
    lifecycleOwner: LifecycleOwner,
    private val templatesPanelViewBinding: TemplatesPanelViewBinding,
    private val commandBarHelper: CommandBarHelper,
    private val isEducationPanel: Boolean,
) : LateBindingVisibilityUI<TemplatePanelUI.ViewModelFacade>(lifecycleOwner, templatesPanelViewBinding.root) {
    private val openFilesTitle: TextView = templatesPanelViewBinding.openFiles
    private val fileButtonsLinearLayout: ConstraintLayout = templatesPanelViewBinding.fileLinearLayout
    private val createNewWhiteboardFileButton: MaterialButton = templatesPanelViewBinding.newFileButton
    private val openFromFileLibraryButton: MaterialButton = templatesPanelViewBinding.openFileLibraryButton

    /**
     * mapOf keeps insertion order, and that order is what templateCategoryButtons uses by index in
     * bindUI, so reordering these entries changes which category each click listener picks.
     */
    private val educationButtonByTemplateCategory = mapOf<TemplateCategory, TextView>(
        GraphicOrganizerTemplateCategory to templatesPanelViewBinding.templatesPanelCategoryOneButton,
        ManipulativesTemplateCategory to templatesPanelViewBinding.templatesPanelCategoryTwoButton,
        ExitTicketsTemplateCategory to templatesPanelViewBinding.templatesPanelCategoryThreeButton,
        ExternalFilesTemplateCategory to templatesPanelViewBinding.templatesPanelExternalFilesButton
    )

    private val enterprisePanel = !isEducationPanel

    /**
     * This map has three entries and no second-category tile, so index 1 is the third-category
     * button (Business) and index 2 is the external-files button.
     */
    private val enterpriseButtonByTemplateCategory = mapOf<TemplateCategory, TextView>(
        GraphicOrganizerTemplateCategory to templatesPanelViewBinding.templatesPanelCategoryOneButton,
        BusinessTemplateCategory to templatesPanelViewBinding.templatesPanelCategoryThreeButton,
        ExternalFilesTemplateCategory to templatesPanelViewBinding.templatesPanelExternalFilesButton
    )

    /**
     * This is resolved lazily on first use in setUpTemplateCategories, after both maps and
     * enterprisePanel have been initialised.
     */
    private val buttonByTemplateCategory by lazy {
        when {
            isEducationPanel -> {
                educationButtonByTemplateCategory
            }
            enterprisePanel -> {
                enterpriseButtonByTemplateCategory
            }
            else -> {
                enterpriseButtonByTemplateCategory
            }
        }
    }

    /**
     * This is filled once in init, in the order of buttonByTemplateCategory, and bindUI reads it
     * by fixed index.
     */
    private lateinit var templateCategoryButtons: List<TextView>

    init {
        // The "button_add_new" id registered here is the same one bindCommonCommandBar matches
        // clicks against and toggles or hides.
        commandBarHelper.addButton("button_add_new")
        setUpTemplateCategories()
    }

    private fun setUpTemplateCategories() {
        templateCategoryButtons = buttonByTemplateCategory.values.toList()
        when {
            enterprisePanel -> {
                templatesPanelViewBinding.templatesPanelCategoryTwoButton.setGone()
                // In enterprise mode, the third-category button is relabelled from a string
                // resource because it stands for BusinessTemplateCategory there.
                templatesPanelViewBinding.templatesPanelCategoryThreeButton.text =
                    R.string.template_business.fromStringRes(templatesPanelViewBinding.root.context)
            }
        }
    }

    override fun bind(s: CoroutineScope, vs: ViewModelFacade) {
        // super.bind is called before the helpers, which read viewModel and register further
        // bindings.
        super.bind(s, vs)
        bindCommonCommandBar()
        bindUI()
    }

    private fun bindCommonCommandBar() {
        bind(commandBarHelper.click) { event ->
            if (event.buttonId == "button_add_new") {
                viewModel.templatePanel.toggle()
            } else if (viewModel.fileClosingNotification.isNotificationGone()) {
                viewModel.templatePanel.hide()
            }
        }
        bind(viewModel.templatePanel.isVisible) { visible ->
            commandBarHelper.setButtonToggled(
                "button_add_new",
                visible,
            )
        }
        // The add-new button's visibility follows the page-availability flow, so it can be hidden
        // even while the panel is open.
        bind(viewModel.templatePanel.isAddNewPageAvailable()) { visible ->
            commandBarHelper.setButtonVisible(
                "button_add_new",
                visible
            )
        }
    }

    private fun bindUI() {
        // The file buttons get listeners, and the open-files section is made visible, only when
        // the IQ Pro flag is true; otherwise they keep their layout defaults.
        if (viewModel.templatePanel.isIqProEnabled) {
            createNewWhiteboardFileButton.setOnClickListener {
                viewModel.fileClosingNotification.showNotificationOrProceed()
            }
            openFromFileLibraryButton.setOnClickListener {
                // While the notification is visible, opening the file library does nothing.
                if (viewModel.fileClosingNotification.isNotificationVisible()) return@setOnClickListener

                viewModel.templatePanel.launchExternalFilesPicker()
            }
            showIqProTiles()
        }

        // on first tile click
        templateCategoryButtons[0].setOnClickListener {
            viewModel.templatePanel.switchToTemplateCategory(GraphicOrganizerTemplateCategory)
        }

        // on second tile click
        templateCategoryButtons[1].setOnClickListener {
            viewModel.templatePanel.switchToTemplateCategory(
                if (isEducationPanel) {
                    ManipulativesTemplateCategory
                } else {
                    BusinessTemplateCategory
                }
            )
        }

        // on third tile click
        templateCategoryButtons[2].setOnClickListener {
            // Index 2 is the exit-tickets tile in education mode but the external-files tile in
            // enterprise mode, so the same slot either switches category or opens the picker.
            if (isEducationPanel) {
                viewModel.templatePanel.switchToTemplateCategory(ExitTicketsTemplateCategory)
            } else if (viewModel.fileClosingNotification.isNotificationGone()) {
                viewModel.templatePanel.pulseAndLaunchExternalFilesPicker()
            }
        }

        // on fourth tile click
        if (isEducationPanel) {
            // Only the education list has a fourth entry, so this index is touched only in that
            // mode.
            templateCategoryButtons[3].setOnClickListener {
                if (viewModel.fileClosingNotification.isNotificationGone()) {
                    viewModel.templatePanel.pulseAndLaunchExternalFilesPicker()
                }
            }
        }


        // A click on the panel's root view counts as a click outside the tiles.
        templatesPanelViewBinding.root.setOnClickListener {
            if (viewModel.fileClosingNotification.isNotificationGone()) {
                viewModel.templatePanel.onOutsideClicked()
            }
        }

        bind(viewModel.templatePanel.selectedCategory) { category ->
            for ((buttonCategory, button) in buttonByTemplateCategory.entries) {
                // Exactly one tile is activated when the selected category is in the current map;
                // if it is not, every tile is cleared.
                button.isActivated = buttonCategory == category
            }
        }
    }

    private fun showIqProTiles() {
        openFilesTitle.setVisible()
        fileButtonsLinearLayout.setVisible()
    }

    /**
     * isVisible defaults to the template panel's own visibility flow, which is what the
     * VisibilitySource base reads to show or hide the root view.
     */
    data class ViewModelFacade(
        val templatePanel: TemplatePanelViewModel,
        val fileClosingNotification: FileClosingNotificationViewModel,
        override val isVisible: Flow<Boolean> = templatePanel.isVisible,
    ) : VisibilitySource
}
