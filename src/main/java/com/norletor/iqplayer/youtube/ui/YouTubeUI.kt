package com.norletor.iqplayer.youtube.ui

/**
 * Complete JavaScript statements that call the page's play() and pause() functions.
 */
private const val PLAY_JS = "play();"
private const val PAUSE_JS = "pause();"

private const val ORIGIN = "https://www.company.example"
