/*
 * Shows or hides a templates panel, tracks its selected template category and opens an
 * external-files picker activity. Visibility is the requested flag ANDed with two interactor
 * flows: open page loaded and panel available. The result is mirrored into a state flow that
 * toggle() reads synchronously. Visibility calls are ignored until the open page is loaded, page
 * changes hide the panel, and hiding clears useOpenPage.
 */
package com.norletor.iqplayer.template.panel

import android.content.Context
import android.content.Intent

import com.norletor.commonplayer.ui.VisibilitySource
import com.norletor.commonplayer.util.kotlin.and
import com.norletor.commonplayer.util.kotlin.launchWithStackIn
import com.norletor.iqplayer.template.externalfiles.ExternalFilesActivity
import com.norletor.iqplayer.template.source.ExternalFilesTemplateCategory
import com.norletor.iqplayer.template.source.GraphicOrganizerTemplateCategory
import com.norletor.iqplayer.template.source.TemplateCategory

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class TemplatePanelViewModel(
        private val applicationContext: Context,
        private val scope: CoroutineScope,
        templatePaneInteractor: TemplatePaneInteractor,
        initialVisibility: Boolean,
        private val activityResultRequest: (Intent, Int) -> Unit,
        val isIqProEnabled: Boolean
) : VisibilitySource {

    /**
     * Set only by the collector in init, so show, hide, toggle and outside clicks made before the
     * first true emission are dropped.
     */
    private var isOpenPageLoaded = false

    private val isVisibleIfAllowed = MutableStateFlow(initialVisibility)
    private val isVisibleAllowed = templatePaneInteractor.isOpenPageLoaded() and
            templatePaneInteractor.isTemplatesPanelAvailable()
    /**
     * For example, a requested true with the templates panel unavailable yields false.
     */
    private val _isVisible = isVisibleIfAllowed and isVisibleAllowed

    // Mirrors the combined visibility so toggle() can read the current value synchronously.
    private val isVisibleCache = MutableStateFlow(false).also {
        // Starts at false until the combined flow emits, so toggle() reads false before that
        // emission.
        _isVisible.distinctUntilChanged().onEach { isVisible -> it.value = isVisible }.launchWithStackIn(scope)
    }

    override val isVisible: Flow<Boolean> = isVisibleCache

    /**
     * Starts equal to initialVisibility and is only ever cleared, through hide(); nothing here
     * sets it back to true.
     */
    var useOpenPage = initialVisibility

    private val _selectedCategory = MutableStateFlow<TemplateCategory>(GraphicOrganizerTemplateCategory)
    val selectedCategory: Flow<TemplateCategory> = _selectedCategory

    private val isAddNewPageAvailable = templatePaneInteractor.isTemplatesPanelAvailable()

    fun isAddNewPageAvailable(): Flow<Boolean> = isAddNewPageAvailable

    fun show() {
        runIfOpenPageIsLoaded {
            isVisibleIfAllowed.value = true
        }
    }

    fun hide() {
        runIfOpenPageIsLoaded {
            isVisibleIfAllowed.value = false
            stopUsingOpenPage()
        }
    }

    fun onOutsideClicked() {
        runIfOpenPageIsLoaded {
            hide()
        }
    }

    fun toggle() {
        runIfOpenPageIsLoaded {
            if (isVisibleCache.value) hide()
            else show()
        }
    }

    private fun runIfOpenPageIsLoaded(block: () -> Unit) {
        if (isOpenPageLoaded) block()
    }

    private fun stopUsingOpenPage() {
        useOpenPage = false
    }

    init {
        // Every page change calls hide(), which still respects the open-page gate.
        templatePaneInteractor.pageChanges.onEach { hide() }.launchWithStackIn(scope)
        templatePaneInteractor.isOpenPageLoaded().onEach {
            isOpenPageLoaded = it
        }.launchWithStackIn(scope)
    }

    fun switchToTemplateCategory(category: TemplateCategory) {
        _selectedCategory.value = category
    }

    fun launchExternalFilesPicker() {
        scope.launch {
            val intent = Intent(applicationContext, ExternalFilesActivity::class.java)
            intent.putExtra("EXTRA_ALLOW_CREATE_OR_OPEN_WB_IN_SPLIT_SCREEN", true)
            activityResultRequest(intent, 1203)
            // hide() runs 350 ms after the activity request is made.
            delay(350L)
            hide()
        }

    }

    fun pulseAndLaunchExternalFilesPicker() {
        scope.launch {
            // Selects the external files category for the duration of the request, then restores
            // the graphic organizer category after the delayed hide.
            switchToTemplateCategory(ExternalFilesTemplateCategory)
            activityResultRequest(
                Intent(applicationContext,
                    ExternalFilesActivity::class.java), 1202)
            delay(350L)
            hide()
            switchToTemplateCategory(GraphicOrganizerTemplateCategory)
        }
    }
}
