package com.norletor.notebookplayer.classpanel.server.network

import com.norletor.commonplayer.network.NetworkStatus
import com.norletor.commonplayer.util.android.ApplicationContext
import com.norletor.commonplayer.util.kotlin.and
import com.norletor.notebookplayer.classpanel.server.domain.ActiveNetworkUseCase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

/**
 * Implements access to the status of relevant external (network) services
 */
class NetworkStatusProvider(context : ApplicationContext) : ActiveNetworkUseCase {

    /**
     * Broadcasts changes of the network connectivity status.
     */
    override val isNetworkConnected: StateFlow<Boolean> = NetworkStatus.isNetworkConnected(context)

    /**
     * Return `true` when both connected to Smart ID services and a network connection exists.
     */
    override val isSmartIdConnected: Flow<Boolean> = isNetworkConnected and NetworkStatus.isSmartIdConnected

    /**
     * Return `true` when both Smart session is connected and network connection exists.
     */
    override val areAllSmartServicesConnected: Flow<Boolean> = isNetworkConnected and NetworkStatus.wmbSessionConnected
}
