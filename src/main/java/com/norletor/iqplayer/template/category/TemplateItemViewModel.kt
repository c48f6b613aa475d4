/*
 * Wraps one template for a list row: it copies the access ID, title, preview and path from the
 * interactor's templateData once, sorts the item by comparing the path against the two placeholder
 * constants, and on a tap launches an add-to-page call in the given scope.
 */
package com.norletor.iqplayer.template.category

import com.norletor.commonplayer.util.kotlin.launchAndLogError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow

class TemplateItemViewModel(
    private val scope: CoroutineScope,
    private val templateItemInteractor: TemplateItemInteractor,
    private val disableItemClick: () -> Boolean,
    private val useOpenPage: () -> Boolean,
    private val hide: () -> Unit,
) {
    val templateAccessID: Int = templateItemInteractor.templateData.accessID
    val templateTitle: String = templateItemInteractor.templateData.title
    val templatePreview: Int? = templateItemInteractor.templateData.previewResource


    private val templatePath: String = templateItemInteractor.templateData.templatePath

    /**
     * Only isPlaceholder blocks a tap, so a default placeholder still goes on to the click checks
     * below.
     */
    val isPlaceholder = (templatePath == PLACEHOLDER)
    val isDefaultPlaceholder = (templatePath == DEFAULT_PLACEHOLDER)
    val isNotPlaceholder = !isPlaceholder && !isDefaultPlaceholder

    private val isBound = MutableStateFlow(false)

    fun onItemClicked() {
        // placeholder has no action on tap
        if (isPlaceholder) return
        if (disableItemClick()) return
        if (useOpenPage()) {
            scope.launchAndLogError {
                templateItemInteractor.addTemplateToOpenPage()
            }
        } else {
            scope.launchAndLogError {
                templateItemInteractor.addTemplateToNewPage()
            }
        }
        // hide() runs right after the launch and does not wait for the add to finish.
        hide()
    }

    fun onViewBound() {
        isBound.value = true
    }

    fun onViewUnbound() {
        isBound.value = false
    }
}
