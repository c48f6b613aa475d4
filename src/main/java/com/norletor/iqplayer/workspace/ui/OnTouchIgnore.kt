/*
 * Singleton touch outcome meaning the touch should be ignored.
 */
package com.norletor.iqplayer.workspace.ui

internal object OnTouchIgnore : OnTouchResult()
