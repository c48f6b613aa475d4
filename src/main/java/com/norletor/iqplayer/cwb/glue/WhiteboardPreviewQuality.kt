/*
 * Selects preview detail; HIGH also loads hatch patterns into the preview whiteboard.
 */
package com.norletor.iqplayer.cwb.glue

enum class WhiteboardPreviewQuality {
    HIGH,

    LOW
}
