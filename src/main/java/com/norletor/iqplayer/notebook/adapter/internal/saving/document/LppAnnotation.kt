/*
 * Describes one saved annotation by UUID, type string, geometry, styles, lock, cloner flag and
 * z-order, with nullable structure, mask, children, table cells and property list.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document

import java.util.UUID

internal data class LppAnnotation(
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
    val zIndex: Double
)
