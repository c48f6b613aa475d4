/*
 * Holds the connectivity use case, the messaging session and the Ethernet panel visibility state
 * used by the no-network panel. Visibility starts false, can be changed through
 * `setEthernetLocatorPanelVisible`, and is exposed as a read-only flow. The `init` block hides the
 * Ethernet panel whenever all smart services become connected.
 */
package com.norletor.notebookplayer.classpanel.server.ui.nonetworkpanel

import com.norletor.commonplayer.realtime.messaging.RealtimeMessagingSession
import com.norletor.commonplayer.util.kotlin.launchAndLogErrorIn
import com.norletor.notebookplayer.classpanel.server.domain.ActiveNetworkUseCase
import com.norletor.notebookplayer.classpanel.server.domain.BoardSettingsUseCase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged

class NoNetworkPanelViewModel internal constructor(
    scope: CoroutineScope,
    val activeNetworkUseCase: ActiveNetworkUseCase,
    private val boardSettingsUseCase: BoardSettingsUseCase,
    internal val realtimeMessagingSession: Deferred<RealtimeMessagingSession>
) {

    init {
        // `distinctUntilChanged` drops repeated values, so a run of `true` emissions hides the
        // panel once. A `false` emission leaves visibility as it is.
        activeNetworkUseCase.areAllSmartServicesConnected.distinctUntilChanged()
            .launchAndLogErrorIn(scope) {
                if (it) setEthernetLocatorPanelVisible(false)
            }
    }

    private val _isEthernetPanelVisible = MutableStateFlow(false)
    /**
     * The upcast to `Flow` stops collectors from writing the state, so changes go through
     * `setEthernetLocatorPanelVisible` only.
     */
    val isEthernetPanelVisible = _isEthernetPanelVisible as Flow<Boolean>

    fun launchWiFiSettings() {
        boardSettingsUseCase.launchWiFiSettings()
    }

    fun setEthernetLocatorPanelVisible(isVisible: Boolean) {
        _isEthernetPanelVisible.value = isVisible
    }
}
