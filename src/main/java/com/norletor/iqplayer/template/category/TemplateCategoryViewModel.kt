/*
 * Builds the state for one template category in the template panel. Its visibility combines the
 * panel's own visibility flow with the selected category. Its item list wraps each
 * TemplateItemInteractor for targetCategory in a TemplateItemViewModel. Each item gets lambdas
 * instead of values, so it reads the file-closing notification state, the panel's useOpenPage
 * setting and the hide action at the moment it uses them.
 */
package com.norletor.iqplayer.template.category

import com.norletor.commonplayer.ui.VisibilitySource
import com.norletor.commonplayer.util.kotlin.and
import com.norletor.iqplayer.fileclosing.FileClosingNotificationViewModel
import com.norletor.iqplayer.template.panel.TemplatePanelViewModel
import com.norletor.iqplayer.template.source.DefaultTemplateCategory
import com.norletor.iqplayer.template.source.TemplateCategory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

open class TemplateCategoryViewModel constructor(
    scope: CoroutineScope,
    templateCategoryInteractor: TemplateCategoryInteractor,
    templatePanelViewModel: TemplatePanelViewModel,
    fileClosingNotificationViewModel: FileClosingNotificationViewModel,
    targetCategory: TemplateCategory
) : VisibilitySource {

    private val itemInteractors: Flow<List<TemplateItemInteractor>> by lazy {
        templateCategoryInteractor.templateList(targetCategory)
    }

    // Visible while the panel is shown and either this category or the default category is selected
    override val isVisible: Flow<Boolean> = templatePanelViewModel.isVisible and
        templatePanelViewModel.selectedCategory
            .map {
                // A selected DefaultTemplateCategory shows this category whatever targetCategory
                // is; otherwise equality with targetCategory decides.
                it == targetCategory || it is DefaultTemplateCategory
            }

    /**
     * Each list the interactor flow emits is mapped to new TemplateItemViewModel instances, so
     * earlier item view models are not reused.
     */
    val items: Flow<List<TemplateItemViewModel>> =
        itemInteractors.map { interactors ->
            interactors.map { interactor ->
                TemplateItemViewModel(
                    scope = scope,
                    templateItemInteractor = interactor,
                    disableItemClick = {
                        fileClosingNotificationViewModel.isNotificationVisible()
                    },
                    useOpenPage = {
                        templatePanelViewModel.useOpenPage
                    },
                    hide = {
                        templatePanelViewModel.hide()
                    }
                )
            }
        }
}
