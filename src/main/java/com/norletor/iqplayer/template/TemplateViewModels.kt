/*
 * Bundles the view models for the template screens: the panel, the file-closing notification, the
 * default templates and one per category, so they travel as one value.
 */
package com.norletor.iqplayer.template

import com.norletor.iqplayer.fileclosing.FileClosingNotificationViewModel
import com.norletor.iqplayer.template.category.DefaultTemplateViewModel
import com.norletor.iqplayer.template.category.TemplateCategoryViewModel
import com.norletor.iqplayer.template.panel.TemplatePanelViewModel

data class TemplateViewModels(
    val templatePanelViewModel: TemplatePanelViewModel,
    val fileClosingNotificationViewModel: FileClosingNotificationViewModel,
    val defaultTemplateViewModel: DefaultTemplateViewModel,
    val categoryViewModels: List<TemplateCategoryViewModel>
)
