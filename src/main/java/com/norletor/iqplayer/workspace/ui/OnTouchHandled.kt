/*
 * Singleton touch outcome meaning the touch has been dealt with.
 */
package com.norletor.iqplayer.workspace.ui

internal object OnTouchHandled : OnTouchResult()
