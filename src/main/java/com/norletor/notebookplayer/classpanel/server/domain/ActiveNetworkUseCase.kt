/*
 * Declares Boolean flows reporting network connectivity and the connection state of other
 * services.
 */
package com.norletor.notebookplayer.classpanel.server.domain

import kotlinx.coroutines.flow.Flow

interface ActiveNetworkUseCase {
    val isNetworkConnected: Flow<Boolean>
    val isSmartIdConnected: Flow<Boolean>
    val areAllSmartServicesConnected: Flow<Boolean>
}
