/*
 * Where an opened lesson file came from, derived from its local path.
 */
package com.norletor.iqplayer.analytics.domain

enum class FileSource {
    UNKNOWN,
    BOARD,
    USB,
    MOBILE
}
