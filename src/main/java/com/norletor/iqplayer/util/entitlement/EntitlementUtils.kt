/*
 * Reports whether an entitlement's expiry date has passed, logging any exception from the check
 * and then treating the entitlement as not expired.
 */
package com.norletor.iqplayer.util.entitlement

import com.norletor.userservice.UserEntitlement
import com.norletor.userserviceclient.Utils
import timber.log.Timber

fun UserEntitlement.isDateExpired(): Boolean {
    return try {
        Utils.isDateExpired(expiryDate)
    } catch (e: Exception) {
        Timber.e("Failed to check expiration")
        return false
    }
}
