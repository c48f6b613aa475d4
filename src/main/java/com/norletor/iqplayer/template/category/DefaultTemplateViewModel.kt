/*
 * A category view model for DefaultTemplateCategory whose visibility comes from the template
 * panel's isVisible flow rather than from the base class.
 */
package com.norletor.iqplayer.template.category

import com.norletor.iqplayer.fileclosing.FileClosingNotificationViewModel
import com.norletor.iqplayer.template.panel.TemplatePanelViewModel
import com.norletor.iqplayer.template.source.DefaultTemplateCategory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

class DefaultTemplateViewModel(
    scope: CoroutineScope,
    templateCategoryInteractor: TemplateCategoryInteractor,
    templatePanelViewModel: TemplatePanelViewModel,
    fileClosingNotificationViewModel: FileClosingNotificationViewModel
) : TemplateCategoryViewModel(
    scope,
    templateCategoryInteractor,
    templatePanelViewModel,
    fileClosingNotificationViewModel,
    DefaultTemplateCategory
) {
    /**
     * Taken once at construction, so every isVisible read returns the same Flow instance.
     */
    private val visibleFlow = templatePanelViewModel.isVisible

    /**
     * Overrides the base visibility, so the default templates show and hide with the panel itself.
     */
    override val isVisible: Flow<Boolean>
        get() = visibleFlow
}
