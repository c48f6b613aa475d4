package com.norletor.iqplayer.lesson.domain

import kotlinx.coroutines.flow.Flow

/**
 * Represents an interactive widget.
 * Used by the client to track when a widget is closed.
 */
interface InteractiveWidget {
    /**
     * Flow that emits whether the widget is closed.
     */
    val isCloseds: Flow<Boolean>

    /**
     * Closes the widget.
     */
    fun close()
}
