/*
 * Holds a Boolean disconnection flow for consumers and does no processing of its own.
 */
package com.norletor.iqplayer.workspace.interactor

import kotlinx.coroutines.flow.Flow

class OfflineModeInteractor(
    val isCsLessonNetworkDisconnected: Flow<Boolean>
)
