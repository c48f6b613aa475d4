package com.norletor.iqplayer.notebook.adapter.internal.creation

/**
 * Abstractions for date utility methods used by [NotebookFileCreator]
 */
interface DateProvider {

    /**
     * Formatted current time, used as the new notebook's file name.
     */
    fun currentDateTime(): String
    val current: Long
    val timeFormat: TimeFormat
}
