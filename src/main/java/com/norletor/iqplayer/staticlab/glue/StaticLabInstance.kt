package com.norletor.iqplayer.staticlab.glue

import android.content.Context

import com.norletor.commonplayer.smartid.domain.SmartIdProvider

object StaticLabInstance {

    private var bridgeInstance: com.norletor.iqplayer.staticlab.glue.StaticLabBridge? = null
    private var bridgeSmartIdProvider: SmartIdProvider? = null

    /**
     * Synchronized so concurrent callers get the same bridge. It is rebuilt when missing, after an
     * error, or when created for a provider that is not equal to this one; a bridge still loading
     * its page, or waiting for a healthy SmartId, is kept. A replaced bridge is closed.
     */
    @Synchronized
    fun setupBridge(
        context: Context,
        smartIdProvider: SmartIdProvider
    ): com.norletor.iqplayer.staticlab.glue.StaticLabBridge {

        val bridge = bridgeInstance
        if (bridge == null || bridge.encounteredError || bridgeSmartIdProvider != smartIdProvider) {
            bridge?.close()
            bridgeInstance =
                com.norletor.iqplayer.staticlab.glue.StaticLabBridge(context.applicationContext, smartIdProvider)
            bridgeSmartIdProvider = smartIdProvider
        }
        return checkNotNull(bridgeInstance)
    }
}
