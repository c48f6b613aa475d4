/*
 * Builds an IAccessManager with a new random accessor id on each call and the application's label.
 * One LockTracker is shared by the request factory and the manager, so both work on the same lock
 * state.
 */
package com.norletor.homescreen.accessmanager

import android.content.Context
import com.norletor.homescreen.accessmanager.internal.AccessManager
import com.norletor.homescreen.accessmanager.internal.lockrequests.LockRequestFactory
import com.norletor.homescreen.accessmanager.internal.tracking.LockTracker
import java.util.UUID

fun getAccessService(
    applicationContext: Context,
    listener: ((String) -> RequestReleaseResponse)? = null
): IAccessManager {
    val accessorId = UUID.randomUUID().toString()
    // This holds the user-visible application label from ApplicationInfo.
    val packageName = applicationContext.packageManager
        .getApplicationLabel(applicationContext.applicationInfo).toString()
    val lockTracker = LockTracker()
    val lockRequestFactory = LockRequestFactory(
        applicationContext,
        accessorId,
        packageName,
        lockTracker)
    return AccessManager(
        applicationContext,
        accessorId,
        packageName,
        lockTracker,
        lockRequestFactory,
        listener
    )
}
