/*
 * Layout of one table cell: its rectangle and an optional shade string that becomes Cell.shade.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp

import com.norletor.iqplayer.notebook.adapter.internal.saving.document.LppTableCellRect

internal data class LppTableCellLayout(
    val rect: LppTableCellRect,
    val shadeVisibility: String?
)
