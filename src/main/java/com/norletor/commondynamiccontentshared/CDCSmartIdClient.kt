package com.norletor.commondynamiccontentshared

import android.content.Context
import com.norletor.commondynamiccontentshared.utils.SingletonHolder1
import com.norletor.smartid.client.SmartIdDynamicClient

/**
 * The widgets library's one sign-in client, made on first use.
 */
object CDCSmartIdClient : SingletonHolder1<SmartIdDynamicClient, Context>({
    SmartIdDynamicClient(it.applicationContext)
})
