/*
 * Callback that hides the template panel through its view model when invoked.
 */
package com.norletor.iqplayer

import com.norletor.iqplayer.template.TemplateViewModels

internal class TemplatePanelHider(
    private val templateViewModels: TemplateViewModels
) : Function0<Unit> {
    override fun invoke() {
        templateViewModels.templatePanelViewModel.hide()
    }
}
