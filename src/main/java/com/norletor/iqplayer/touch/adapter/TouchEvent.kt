/*
 * Groups the pointer changes that make up one touch event into a list.
 */
package com.norletor.iqplayer.touch.adapter

data class TouchEvent(
    val pointerChanges: List<PointerEvent>,
)
