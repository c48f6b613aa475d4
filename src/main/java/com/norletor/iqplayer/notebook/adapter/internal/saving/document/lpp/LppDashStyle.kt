package com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp

/**
 * A dash style, such as "Solid", "Dash", "Dot", "DashDot", "DashDotDot" or "Custom".
 */
internal data class LppDashStyle(val type: String)
