/*
 * Groups the template panel UI, the default-templates UI and one TemplatesUI per category.
 */
package com.norletor.iqplayer.template

import com.norletor.iqplayer.template.category.ui.DefaultTemplatesUI
import com.norletor.iqplayer.template.category.ui.TemplatesUI
import com.norletor.iqplayer.template.panel.TemplatePanelUI

data class TemplateUI(
    val panelUI: TemplatePanelUI,
    val defaultUI: DefaultTemplatesUI,
    val categoryUIs: List<TemplatesUI>,
)
