/*
 * Holds the panel's open state as a StateFlow that starts closed, and exposes the interactor's
 * workspace-interaction flow as the panel's availability. Disabling interaction forces the panel
 * closed, and insertion requests are passed to the interactor unchanged.
 */
package com.norletor.iqplayer.cdcpanel

import com.norletor.commonplayer.util.kotlin.launchWithStackIn
import com.norletor.iqplayer.insertion.domain.DeferredImageResource
import com.norletor.iqplayer.lesson.domain.AddonWidgetInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

class CdcPanelViewModel(
    scope: CoroutineScope,
    private val interactor: CdcPanelInteractor,
) {
    /**
     * Whether panel is currently selected to be displayed.
     */
    private val _isCdcPanelSelected = MutableStateFlow(false)
    /**
     * Exposed as a read-only Flow, so only this class can change the state.
     */
    val isCdcPanelSelected: Flow<Boolean> = _isCdcPanelSelected

    /**
     * Whether features of the panel are available.
     */
    val isCdcPanelAvailable: Flow<Boolean> = interactor.isWorkspaceInteractionEnabled

    init {
        // hide the panel if workspace interaction is disabled
        interactor.isWorkspaceInteractionEnabled.launchWithStackIn(scope) { isEnabled ->
            if (!isEnabled) {
                _isCdcPanelSelected.value = false
            }
        }
    }

    fun toggleOrHideCdcPopup(isToggle: Boolean) {
        // A toggle flips the state from false to true or from true to false. A non-toggle call
        // always ends at false, which is how clicks on other buttons close the panel.
        _isCdcPanelSelected.value = isToggle && !_isCdcPanelSelected.value
    }

    fun hideCdcPopup() {
        _isCdcPanelSelected.value = false
    }

    fun insertWidget(placeholder: DeferredImageResource, addonWidgetInfo: AddonWidgetInfo) {
        interactor.insertWidget(placeholder, addonWidgetInfo)
    }
}
