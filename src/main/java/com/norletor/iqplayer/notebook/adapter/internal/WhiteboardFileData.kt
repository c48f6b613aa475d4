/*
 * Carries a created whiteboard file's location and the name shown for it.
 */
package com.norletor.iqplayer.notebook.adapter.internal

data class WhiteboardFileData(
    val path: String,
    val displayName: String,
)
