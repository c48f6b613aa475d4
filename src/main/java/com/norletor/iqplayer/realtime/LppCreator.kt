package com.norletor.iqplayer.realtime

/**
 * The application that wrote a realtime lesson: its name and version go into the lesson's and pages'
 * version maps.
 */
data class LppCreator(val name: String, val version: String)
