/*
 * Holds two process-wide AtomicReference slots for optional ErrorInjection settings, and both stay
 * null until code stores one.
 */
package com.norletor.commonplayer.authwmbsdk

import com.norletor.commonplayer.developer.ErrorInjection
import java.util.concurrent.atomic.AtomicReference

object WmbErrorInjection {
    val generalErrorInjection: AtomicReference<ErrorInjection?> = AtomicReference(null)

    val contentIdErrorInjection: AtomicReference<ErrorInjection?> = AtomicReference(null)
}
