/*
 * An interactive widget that can be reset and that exposes a Flow of reset values.
 */
package com.norletor.iqplayer.lesson.domain

import kotlinx.coroutines.flow.Flow

interface LabInteractiveWidget : InteractiveWidget {
    fun reset()

    val resets: Flow<Long>
}
