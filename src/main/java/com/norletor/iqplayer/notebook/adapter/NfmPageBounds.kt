/*
 * Page rectangle given by its four edge coordinates.
 */
package com.norletor.iqplayer.notebook.adapter

internal data class NfmPageBounds(
    val left: Double,
    val top: Double,
    val right: Double,
    val bottom: Double,
)
