/*
 * Moshi JSON model for addon widget options; semi-circle defaults to true.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp

import com.squareup.moshi.Json

internal data class LppAddonWidgetData(
    @Json(name = "semi-circle")
    val semiCircle: Boolean = true
)
