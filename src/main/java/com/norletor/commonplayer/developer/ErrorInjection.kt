/*
 * Injects test failures through a shared AtomicReference holding a mode. onInvoke throws a logged
 * RuntimeException on every call for AlwaysError, and only once for SingleError.
 */
package com.norletor.commonplayer.developer

import timber.log.Timber
import java.util.concurrent.atomic.AtomicReference

// Modes for injecting exceptions to help with testing
enum class ErrorInjection {
    SingleError,
    AlwaysError
}

fun AtomicReference<ErrorInjection?>.onInvoke(message: String) {
    try {
        // compareAndSet clears SingleError atomically, so only one of several concurrent callers
        // throws.
        when (get()) {
            ErrorInjection.AlwaysError -> throw RuntimeException("${ErrorInjection.SingleError} - $message")
            else -> if (compareAndSet(ErrorInjection.SingleError, null)) throw RuntimeException("${ErrorInjection.SingleError} - $message")
        }
    } catch (exception: Throwable) {
        Timber.e("onInvoke: ${exception.message}")
        throw exception
    }
}
