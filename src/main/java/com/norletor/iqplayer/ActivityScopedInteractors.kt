/*
 * Groups the offline-mode and no-network interactors into one value with data-class equality and
 * copy.
 */
package com.norletor.iqplayer

import com.norletor.iqplayer.workspace.interactor.NoNetworkInteractor
import com.norletor.iqplayer.workspace.interactor.OfflineModeInteractor

data class ActivityScopedInteractors(
    val offlineModeInteractor: OfflineModeInteractor,
    val noNetworkInteractor: NoNetworkInteractor
)
