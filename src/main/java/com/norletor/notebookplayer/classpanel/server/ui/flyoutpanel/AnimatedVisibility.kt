/*
 * Pairs a target visibility state with whether changing to it should animate.
 */
package com.norletor.notebookplayer.classpanel.server.ui.flyoutpanel

/**
 * withAnimation defaults to true, and two instances are equal when both flags match.
 */
data class AnimatedVisibility(
    val isVisible: Boolean,
    val withAnimation: Boolean = true
)
