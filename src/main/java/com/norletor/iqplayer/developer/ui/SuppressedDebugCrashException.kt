/*
 * Added to DebugCrashException as a suppressed exception, fixed message.
 */
package com.norletor.iqplayer.developer.ui

internal class SuppressedDebugCrashException :
    RuntimeException("Suppressed exception of intentional crash. Testing crash reporting.")
