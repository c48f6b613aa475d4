/*
 * Kind of lesson file; path tracking yields only PDF or NOTEBOOK.
 */
package com.norletor.iqplayer.analytics.domain

enum class FileType {
    UNKNOWN,
    NOTEBOOK,
    PDF,
    WHITEBOARD
}
