package com.norletor.iqplayer.workspace.ui

/**
 * Singleton touch outcome meaning the touch is passed to super.
 */
internal object OnTouchSuper : OnTouchResult()
