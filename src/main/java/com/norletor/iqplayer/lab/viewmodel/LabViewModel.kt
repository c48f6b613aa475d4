package com.norletor.iqplayer.lab.viewmodel

/**
 * Shared value for when no widget is open, with the player hidden.
 */
val NO_OPEN_WIDGET = LabPlayerInfo(isPlayerDisplayed = false)
