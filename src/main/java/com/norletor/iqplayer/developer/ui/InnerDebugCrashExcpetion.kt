/*
 * Plain runtime exception passed as the cause of DebugCrashExcpetion.
 */
package com.norletor.iqplayer.developer.ui

internal class InnerDebugCrashExcpetion : RuntimeException("Inner exception of intentional crash. Testing crash reporting.")
