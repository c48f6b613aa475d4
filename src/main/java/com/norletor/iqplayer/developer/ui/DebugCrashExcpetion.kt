/*
 * Runtime exception that gets an inner cause and one suppressed exception when constructed.
 */
package com.norletor.iqplayer.developer.ui

private class DebugCrashExcpetion : RuntimeException("Intentional crash. Testing crash reporting.", InnerDebugCrashExcpetion()) {
    init {
        addSuppressed(SuppressedDebugCrashExcpetion())
    }
}
