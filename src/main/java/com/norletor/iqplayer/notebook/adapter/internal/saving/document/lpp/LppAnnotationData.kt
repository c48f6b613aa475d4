/*
 * Holds one annotation's parsed data: geometry, styles and lock are non-null, while structure,
 * mask, children, cells and properties may be absent.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp

import java.util.UUID

internal data class LppAnnotationData(
    val id: UUID,
    val type: String,
    val structure: LppStructure?,
    val geometry: LppGeometry,
    val styles: LppStyles,
    val lock: LppLock,
    val infiniteCloner: Boolean,
    val mask: LppMask?,
    val children: LppChildren?,
    val cells: List<LppTableCell>?,
    val properties: List<Map<String, String>>?,
    val zIndex: Double,
)
