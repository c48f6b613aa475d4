/*
 * Turns one show/hide flag and the smart-service connection state into visibility flows for the
 * with-network and no-network panel variants. showClassPanel and hideClassPanel only write the
 * flag, and the variant flows follow it.
 */
package com.norletor.notebookplayer.classpanel.server.ui.classpanel

import com.norletor.commonplayer.util.kotlin.and
import com.norletor.commonplayer.util.kotlin.not
import com.norletor.commonplayer.util.kotlin.or
import com.norletor.notebookplayer.classpanel.server.domain.ActiveNetworkUseCase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

class ClassPanelViewModel(
    activeNetworkUseCase: ActiveNetworkUseCase
) {
    private val _isClassPanelVisible = MutableStateFlow(false)

    val isClassPanelWithNetworkVisible: Flow<Boolean> =
        _isClassPanelVisible and activeNetworkUseCase.areAllSmartServicesConnected

    /**
     * With the flag true and services disconnected, this flow is true while the with-network flow
     * is false.
     */
    val isClassPanelWithNoNetworkVisible: Flow<Boolean> =
        _isClassPanelVisible and activeNetworkUseCase.areAllSmartServicesConnected.not()

    val isClassPanelVisible: Flow<Boolean> =
        isClassPanelWithNetworkVisible or isClassPanelWithNoNetworkVisible

    fun showClassPanel() {
        _isClassPanelVisible.value = true
    }

    fun hideClassPanel() {
        _isClassPanelVisible.value = false
    }
}
