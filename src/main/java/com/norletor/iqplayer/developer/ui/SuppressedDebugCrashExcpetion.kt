/*
 * Plain runtime exception added to DebugCrashExcpetion as a suppressed exception.
 */
package com.norletor.iqplayer.developer.ui

internal class SuppressedDebugCrashExcpetion : RuntimeException("Suppressed exception of intentional crash. Testing crash reporting.")
