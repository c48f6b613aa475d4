/*
 * Declares an image type that reports whether it holds no image.
 */
package com.norletor.notebookplayer.classpanel.server.domain

interface Image {
    val isNull: Boolean
}
