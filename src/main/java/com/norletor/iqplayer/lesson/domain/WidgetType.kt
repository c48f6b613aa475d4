/*
 * Lists four widget kinds: lab, YouTube, add-on and unknown.
 */
package com.norletor.iqplayer.lesson.domain

enum class WidgetType {
    LAB, YOUTUBE, ADDON, UNKNOWN;
}
