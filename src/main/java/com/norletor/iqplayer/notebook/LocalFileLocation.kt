/*
 * Names the three storage places that getFileLocation can assign to a path.
 */
package com.norletor.iqplayer.notebook

enum class LocalFileLocation {
    BOARD,
    PUBLIC,
    USB
}
