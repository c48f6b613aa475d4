/*
 * Holds addon widget settings mapped to JSON with Moshi.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document

import com.squareup.moshi.Json

internal data class LppAddonWidgetData(
    @Json(name = "semi-circle") val semiCircle: Boolean = true
)
