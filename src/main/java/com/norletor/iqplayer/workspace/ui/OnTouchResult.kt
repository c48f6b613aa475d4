/*
 * Sealed root of touch outcomes, so that when-checks over its subtypes can be exhaustive.
 */
package com.norletor.iqplayer.workspace.ui

internal sealed class OnTouchResult
