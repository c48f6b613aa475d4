/*
 * Enumerates six named dash styles, from Dot through Solid and Custom.
 */
package com.norletor.iqplayer.notebook.adapter

enum class SvgDashStyle {
    Dot,
    Dash,
    DashDot,
    DashDotDot,
    Solid,
    Custom,
}
