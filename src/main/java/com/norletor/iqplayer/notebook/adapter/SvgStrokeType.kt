package com.norletor.iqplayer.notebook.adapter

/**
 * Rendering style for a freehand SVG stroke (SvgStroke).
 */
enum class SvgStrokeType {
    /**
     * REGULAR is first, so it takes ordinal 0; reordering shifts the others.
     */
    REGULAR,
    HIGHLIGHTER,
    CALLIGRAPHY,
    CRAYON,
    PAINTBRUSH,
    SMILEY,
    FLOWER,
    STAR,
    SNOWFLAKE,
    TILED,
    RADIAL_GRADIENT,
    LAYERED,
}
