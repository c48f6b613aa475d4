/*
 * Pairs one rotation with an ordered list of child SVG ids, held as strings.
 */
package com.norletor.iqplayer.notebook.adapter

internal data class SvgGroup(
    val rotation: SvgRotation,
    val childSvgIds: List<String>
)
