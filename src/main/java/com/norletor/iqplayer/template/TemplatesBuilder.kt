/*
 * Builds the template panel's views and view models and wires them together. buildTemplateUI makes
 * the panel, default and category UI objects over one view binding. buildTemplateViewModels makes
 * one panel view model and passes it into the default view model and every category view model.
 * bindTemplates then binds each UI to its view models, pairing category UIs and category view
 * models by list position. Both builders must get the same isEducationPanel value, since education
 * mode yields three categories and business mode two, and bindTemplates runs only after both have
 * built.
 */
package com.norletor.iqplayer.template

import android.content.Intent
import androidx.lifecycle.LifecycleOwner
import com.norletor.commonplayer.util.android.ApplicationContext
import com.norletor.iqplayer.databinding.TemplatesPanelViewBinding
import com.norletor.iqplayer.fileclosing.FileClosingNotificationViewModel
import com.norletor.iqplayer.template.category.DefaultTemplateViewModel
import com.norletor.iqplayer.template.category.TemplateCategoryInteractor
import com.norletor.iqplayer.template.category.TemplateCategoryViewModel
import com.norletor.iqplayer.template.category.ui.DefaultTemplatesUI
import com.norletor.iqplayer.template.category.ui.TemplatesUI
import com.norletor.iqplayer.template.panel.TemplatePaneInteractor
import com.norletor.iqplayer.template.panel.TemplatePanelUI
import com.norletor.iqplayer.template.panel.TemplatePanelViewModel
import com.norletor.iqplayer.template.source.BusinessTemplateCategory
import com.norletor.iqplayer.template.source.ExitTicketsTemplateCategory
import com.norletor.iqplayer.template.source.GraphicOrganizerTemplateCategory
import com.norletor.iqplayer.template.source.ManipulativesTemplateCategory
import com.norletor.iqplayer.util.commandbar.CommandBarHelper
import kotlinx.coroutines.CoroutineScope

/**
 * Builds the category UIs for both modes and keeps only the list that isEducationPanel selects.
 */
fun buildTemplateUI(
    owner: LifecycleOwner,
    binding: TemplatesPanelViewBinding,
    commandBarHelper: CommandBarHelper,
    isEducationPanel: Boolean
): TemplateUI {
    val graphicOrganizerUI = TemplatesUI(owner, binding.templatesCategoryOneView)
    val manipulativesUI = TemplatesUI(owner, binding.templatesCategoryTwoView)
    val exitTicketsUI = TemplatesUI(owner, binding.templatesCategoryThreeView)
    val eduCategoryUIs = listOf(graphicOrganizerUI, manipulativesUI, exitTicketsUI)

    // Business mode reuses category views one and three, so category view two gets no UI object in
    // that mode.
    val businessGraphicOrganizerUI = TemplatesUI(owner, binding.templatesCategoryOneView)
    val businessTemplatesUI = TemplatesUI(owner, binding.templatesCategoryThreeView)
    val businessCategoryUIs = listOf(businessGraphicOrganizerUI, businessTemplatesUI)

    // The list that is not chosen is dropped, and its UI objects are never bound.
    val categoryUIs = if (isEducationPanel) eduCategoryUIs else businessCategoryUIs
    val panelUI = TemplatePanelUI(owner, binding, commandBarHelper, isEducationPanel)
    val defaultUI = DefaultTemplatesUI(owner, binding)

    return TemplateUI(
        panelUI,
        defaultUI,
        categoryUIs
    )
}

/**
 * Builds the panel, default and category view models that bindTemplates pairs with the UIs from
 * buildTemplateUI.
 */
fun buildTemplateViewModels(
    scope: CoroutineScope,
    context: ApplicationContext,
    initialVisibility: Boolean,
    isIqProEnabled: Boolean,
    templatePaneInteractor: TemplatePaneInteractor,
    templateCategoryInteractor: TemplateCategoryInteractor,
    fileClosingNotificationViewModel: FileClosingNotificationViewModel,
    activityResultRequest: (Intent, Int) -> Unit,
    isEducationPanel: Boolean
): TemplateViewModels {
    // This single panel view model is passed to every category view model and to the default view
    // model.
    val templatePanelViewModel = TemplatePanelViewModel(
        context,
        scope,
        templatePaneInteractor,
        initialVisibility,
        activityResultRequest,
        isIqProEnabled
    )

    val graphicOrganizerViewModel = TemplateCategoryViewModel(
        scope,
        templateCategoryInteractor,
        templatePanelViewModel,
        fileClosingNotificationViewModel,
        GraphicOrganizerTemplateCategory
    )

    val manipulativesViewModel = TemplateCategoryViewModel(
        scope,
        templateCategoryInteractor,
        templatePanelViewModel,
        fileClosingNotificationViewModel,
        ManipulativesTemplateCategory
    )

    val exitTicketsViewModel = TemplateCategoryViewModel(
        scope,
        templateCategoryInteractor,
        templatePanelViewModel,
        fileClosingNotificationViewModel,
        ExitTicketsTemplateCategory
    )

    // This is a separate instance for GraphicOrganizerTemplateCategory and is used only in the
    // business list, while the one built above is used only in the education list.
    val graphicOrganizerCategoryViewModel = TemplateCategoryViewModel(
        scope,
        templateCategoryInteractor,
        templatePanelViewModel,
        fileClosingNotificationViewModel,
        GraphicOrganizerTemplateCategory
    )

    val businessTemplateViewModel = TemplateCategoryViewModel(
        scope,
        templateCategoryInteractor,
        templatePanelViewModel,
        fileClosingNotificationViewModel,
        BusinessTemplateCategory
    )

    val defaultTemplateViewModel = DefaultTemplateViewModel(
        scope,
        templateCategoryInteractor,
        templatePanelViewModel,
        fileClosingNotificationViewModel
    )

    // The order must match eduCategoryUIs, so graphic organizer, manipulatives and exit tickets
    // pair with category views one, two and three.
    val eduTemplateCategoryViewModels: List<TemplateCategoryViewModel> = listOf(
        graphicOrganizerViewModel,
        manipulativesViewModel,
        exitTicketsViewModel,
    )

    // The order must match businessCategoryUIs, so the graphic organizer pairs with view one and
    // the business category with view three.
    val businessTemplateCategoryViewModels = listOf(
        graphicOrganizerCategoryViewModel,
        businessTemplateViewModel,
    )

    val categoryViewModels: List<TemplateCategoryViewModel> = if (isEducationPanel) eduTemplateCategoryViewModels else businessTemplateCategoryViewModels

    return TemplateViewModels(
        templatePanelViewModel,
        fileClosingNotificationViewModel,
        defaultTemplateViewModel,
        categoryViewModels
    )
}

/**
 * Binds the panel and default UIs first, then each category UI to the view model at the same
 * index.
 */
fun bindTemplates(
    scope: CoroutineScope,
    ui: TemplateUI,
    viewModels: TemplateViewModels
) {
    ui.panelUI.bind(
        scope,
        TemplatePanelUI.ViewModelFacade(viewModels.templatePanelViewModel,
            viewModels.fileClosingNotificationViewModel
        )
    )

    ui.defaultUI.bind(
        scope, DefaultTemplatesUI.ViewModelFacade(viewModels.templatePanelViewModel,
            viewModels.defaultTemplateViewModel
        )
    )

    // The panel and default UIs are already bound when this check runs. With three education UIs
    // and two business view models, it throws IllegalStateException before any category is bound.
    check(ui.categoryUIs.size == viewModels.categoryViewModels.size) {
        "Category UIs and ViewModels must be the same size"
    }

    // An index lookup is safe here because the check above has made both lists the same size.
    ui.categoryUIs.forEachIndexed { index, templatesUI ->
        templatesUI.bind(scope, viewModels.categoryViewModels[index])
    }
}
