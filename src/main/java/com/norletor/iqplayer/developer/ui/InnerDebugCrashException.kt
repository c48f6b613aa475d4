/*
 * Cause attached to DebugCrashException, with a fixed explanatory message.
 */
package com.norletor.iqplayer.developer.ui

internal class InnerDebugCrashException :
    RuntimeException("Inner exception of intentional crash. Testing crash reporting.")
