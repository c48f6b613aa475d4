/*
 * Builds and caches the process-wide SmartIdProvider. setupSmartId falls back to a stub when the
 * platform is marked as emulated, when the SmartIdDynamicClient cannot be created, or when the
 * real provider reports itself unhealthy, and otherwise keeps the real provider. The client is
 * built once from the application context and reused by later calls. Both synchronized methods
 * share this object's lock. configurePlatformType must run before setupSmartId for the emulator
 * choice to take effect.
 */
package com.norletor.commonplayer.smartid

import android.content.Context
import com.norletor.commonplayer.smartid.domain.NullSmartIdProviderImpl
import com.norletor.commonplayer.smartid.domain.SmartIdProvider
import com.norletor.commonplayer.smartid.domain.SmartIdProviderImpl
import com.norletor.commonplayer.util.android.ApplicationContext
import com.norletor.smartid.client.SmartIdDynamicClient
import timber.log.Timber

/*
 * Global holder for the SmartId client and provider.
 * The SmartIdDynamicClient is only created when first needed and then reused.
 */

internal object SmartIdInstance {
    private var smartIdClientInstance: SmartIdDynamicClient? = null
    private var smartIdProviderInstance: SmartIdProvider? = null
    /**
     * Only setupSmartId reads this, so changing it later does not alter a provider that was
     * already returned.
     */
    private var isEmulatedPlatform: Boolean = false
    fun configurePlatformType(isRunningOnEmulator: Boolean) {
        isEmulatedPlatform = isRunningOnEmulator
    }

    @Synchronized
    private fun getClientInstance(context: Context): SmartIdDynamicClient? {
        var client: SmartIdDynamicClient? = null
        try {
            // If the constructor throws, the cache stays null, so the next call tries again.
            client = smartIdClientInstance ?: SmartIdDynamicClient(context.applicationContext).also {
                smartIdClientInstance = it
            }
        } catch (e: Exception) {
            Timber.e(e, "SmartId: Error creating SmartIdDynamicClient")
        }
        return client
    }

    @Synchronized
    fun setupSmartId(context: ApplicationContext): SmartIdProvider {
        return if (isEmulatedPlatform) {
            Timber.d("SmartId: Emulated platform, using NullSmartIdProvider")
            // Passing true makes this stub report healthy, unlike the other fallbacks.
            smartIdProviderInstance = NullSmartIdProviderImpl(true)
            smartIdProviderInstance!!
        } else {
            val client = getClientInstance(context)
            if (null == client) {
                Timber.d("SmartId: SmartIdDynamicClient is null")
                // Fall back to a stub SmartId provider.
                smartIdProviderInstance = NullSmartIdProviderImpl()
                smartIdProviderInstance!!
            } else {
                val provider = SmartIdProviderImpl(context, client)
                // An unhealthy provider is dropped, but the cached client is kept for later calls.
                if (!provider.isHealthy()) {
                    Timber.d("SmartId: SmartIdProvider is not healthy")
                    smartIdProviderInstance = NullSmartIdProviderImpl()
                } else {
                    smartIdProviderInstance = provider
                }
                smartIdProviderInstance!!
            }
        }
    }
}
