/*
 * Holds a cell's required rectangle and an optional shade-visibility string.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document

data class LppTableCellLayout(

    val rect: LppTableCellRect,

    val shadeVisibility: String?

)
