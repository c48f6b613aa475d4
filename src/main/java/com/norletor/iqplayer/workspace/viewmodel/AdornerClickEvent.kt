package com.norletor.iqplayer.workspace.viewmodel

/**
 * Represents an event that occurs when the adorner is clicked.
 */
data class AdornerClickEvent(val selectedAction: AdornerAction)
