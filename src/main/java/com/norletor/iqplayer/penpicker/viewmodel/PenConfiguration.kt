/*
 * Immutable settings for one pen: its type, colour, thickness and behaviour code.
 */
package com.norletor.iqplayer.penpicker.viewmodel

data class PenConfiguration(
    val type: PenType,
    val color: Int,
    val thickness: Double,
    val behaviour: Int
)
