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

/**
 * The first matching interface wins; any other widget becomes UNKNOWN instead of failing.
 */
fun InteractiveWidget.type(): WidgetType =
    when (this) {
        is LabInteractiveWidget -> WidgetType.LAB
        is YouTubeInteractiveWidget -> WidgetType.YOUTUBE
        is AddonInteractiveWidget -> WidgetType.ADDON
        else -> WidgetType.UNKNOWN
    }
