/*
 * Storage roots that ExternalFileValidator maps a content-URI path to.
 */
package com.norletor.iqplayer.template.externalfiles

enum class ExternalFileType {
    BOARD_FILES,
    DOCUMENTS,
    DOWNLOADS,
    PUBLIC_FILES,
    USB
}
