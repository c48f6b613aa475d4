/*
 * Keeps one shared StaticLabBridge and hands it out while it is healthy and built with the same
 * SmartIdProvider.
 */
package com.norletor.iqplayer.staticlab.glue

import android.content.Context

import com.norletor.commonplayer.smartid.domain.SmartIdProvider

object StaticLabInstance {

    private var bridgeInstance: com.norletor.iqplayer.staticlab.glue.StaticLabBridge? = null
    private var bridgeSmartIdProvider: SmartIdProvider? = null

    @Synchronized
    fun setupBridge(
        context: Context,
        smartIdProvider: SmartIdProvider
    ): com.norletor.iqplayer.staticlab.glue.StaticLabBridge {

        // A new bridge is built when there is none, when isHealthy is false, or when a different
        // provider is passed.
        if (bridgeInstance?.isHealthy() != true || bridgeSmartIdProvider != smartIdProvider) {
            bridgeInstance =
                com.norletor.iqplayer.staticlab.glue.StaticLabBridge(context.applicationContext, smartIdProvider)
            bridgeSmartIdProvider = smartIdProvider
        }
        return checkNotNull(bridgeInstance)
    }
}
