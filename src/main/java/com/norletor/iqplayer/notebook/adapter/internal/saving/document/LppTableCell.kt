/*
 * Pairs a table cell's required layout with an optional annotation.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document

import com.squareup.moshi.Json

data class LppTableCell(
    @Json(name = "Layout")
    val layout: LppTableCellLayout,
    val annotation: LppAnnotation?
)
