package com.norletor.commonplayer.smartid.domain

/**
 * Null version of SmartIdProvider.  In the event that the library resources
 * aren't available for the library, we return basic 'empty' data.
 */

internal class NullSmartIdProviderImpl(
    private val isEmulatedPlatform: Boolean = false
) : SmartIdProvider {
    override suspend fun fetchAccountId(): String = ""

    override suspend fun fetchAccessToken(showSignBackIn: Boolean, onFailBlock: () -> Unit): String = ""

    override suspend fun fetchBoardAccessToken(onFailBlock: () -> Unit): String = ""

    /**
     * Healthy only when built with true; every fetch returns an empty string and never invokes
     * onFailBlock.
     */
    override fun isHealthy() = isEmulatedPlatform

    override fun showSignBackIn() = Unit
}
