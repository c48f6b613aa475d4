package com.norletor.iqplayer.lesson.domain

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
