package com.norletor.iqplayer.util.aop

import timber.log.Timber

/**
 * Helper to be used at the start of a method to log the enter of a method
 */
@Suppress("UNUSED")
fun <T> logEnter(block: () -> T): T {
    // The method name is read at a fixed stack depth, so calling this through another helper
    // changes which frame is logged.
    Timber.d("ENTER ${Thread.currentThread().stackTrace[2].methodName}")
    // The block's result is returned unchanged; if it throws, nothing more is logged.
    return block()
}
