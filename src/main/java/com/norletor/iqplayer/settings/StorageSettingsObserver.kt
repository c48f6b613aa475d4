/*
 * Base class that watches chosen advanced settings fields and passes each change to the subclass's
 * onChange with the field name. One shared ContentObserver is registered once per field URI, and a
 * single unregister call removes all of those registrations.
 */
package com.norletor.iqplayer.settings

import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper

import com.norletor.commonframework.SMARTUserHandle
import com.norletor.commonframework.provider.AdvancedSettings
import com.norletor.commonplayer.util.android.ApplicationContext

import timber.log.Timber

abstract class StorageSettingsObserver(private val fields: List<String>) {
    /**
     * The handler on the main looper makes change callbacks run on the main thread.
     */
    private val observer = object: ContentObserver(Handler(Looper.getMainLooper())) {
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            if (uri == null) return

            val lastSegment = uri.lastPathSegment ?: return
            // Descendant URIs are observed too, so a notification is dropped when its URI has no
            // last segment or that segment is not one of the fields.
            if (fields.contains(lastSegment)) {
                Timber.d("Persistent Lesson State Observer ${this.hashCode()} Setting Changed $lastSegment")
                onChange(lastSegment)
            }
        }
    }

    fun register(context: ApplicationContext) {
        // Nothing is registered for any user other than the default user, and unregister likewise
        // does nothing for them.
        if (!SMARTUserHandle.isDefaultUser()) return
        Timber.d("Persistent Lesson State Register Observer ${observer.hashCode()} for $fields")
        fields.forEach { context.contentResolver.registerContentObserver(AdvancedSettings.buildFieldUri(it), true, observer) }
    }

    fun unregister(context: ApplicationContext) {
        if (!SMARTUserHandle.isDefaultUser()) return
        Timber.d("Persistent Lesson State Unregister observer ${observer.hashCode()}")
        context.contentResolver.unregisterContentObserver(observer)
    }

    abstract fun onChange(field: String)
}
