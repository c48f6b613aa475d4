/*
 * Suspending account id and token fetches, plus sign-back-in and health checks; failure callbacks
 * default to doing nothing.
 */
package com.norletor.commonplayer.smartid.domain

interface SmartIdProvider {

    suspend fun fetchAccountId(): String
    suspend fun fetchAccessToken(showSignBackIn: Boolean, onFailBlock: () -> Unit = { }): String
    suspend fun fetchBoardAccessToken(onFailBlock: () -> Unit = { }): String
    fun showSignBackIn()
    fun isHealthy(): Boolean
}
