/*
 * Intentional crash exception carrying an inner cause and one suppressed exception.
 */
package com.norletor.iqplayer.developer.ui

internal class DebugCrashException : RuntimeException(
    "Intentional crash. Testing crash reporting.",
    InnerDebugCrashException(),
) {
    init {
        addSuppressed(SuppressedDebugCrashException())
    }
}
