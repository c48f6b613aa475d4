/*
 * JSON shape of one table cell for Moshi, with layout read from the key "Layout".
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp

import com.squareup.moshi.Json

internal data class LppTableCell(
    @Json(name = "Layout") val layout: LppTableCellLayout,
    val annotation: LppAnnotationData?
)
