/*
 * Standalone register and unregister helpers for any ContentObserver, working like
 * StorageSettingsObserver. Each path becomes an advanced settings field URI that is observed along
 * with its descendants. Both calls are skipped unless the current user is the default user.
 */
package com.norletor.iqplayer.settings

import android.database.ContentObserver

import com.norletor.commonframework.SMARTUserHandle
import com.norletor.commonframework.provider.AdvancedSettings
import com.norletor.commonplayer.util.android.ApplicationContext

fun register(context: ApplicationContext, observer: ContentObserver, paths: List<String>) {
    if (!SMARTUserHandle.isDefaultUser()) return
    paths.forEach { context.contentResolver.registerContentObserver(AdvancedSettings.buildFieldUri(it), true, observer) }
}

fun unregister(context: ApplicationContext, observer: ContentObserver) {
    if (!SMARTUserHandle.isDefaultUser()) return
    context.contentResolver.unregisterContentObserver(observer)
}
