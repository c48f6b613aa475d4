/*
 * Implements SmartIdProvider without touching any client or network: it always reports healthy,
 * returns constant strings and never invokes onFailBlock.
 */
package com.norletor.commonplayer.smartid

import com.norletor.commonplayer.smartid.domain.SmartIdProvider

internal class EmulatorSmartIdProviderImpl: SmartIdProvider {
    override fun isHealthy(): Boolean = true

    override suspend fun fetchAccountId(): String = "accountId"

    override suspend fun fetchAccessToken(showSignBackIn: Boolean, onFailBlock: () -> Unit) = "accessToken"

    override suspend fun fetchBoardAccessToken(onFailBlock: () -> Unit): String = ""

    override fun showSignBackIn() {}
}
