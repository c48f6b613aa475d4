/*
 * Lists the kinds of conversion a lesson page can undergo, including NONE.
 */
package com.norletor.notebookplayer.classpanel.server.domain

enum class LessonPageLabConversionType {
    NONE,
    HANDOUT_CONVERSION,
    WORKSPACE_CONVERSION,
    WHOLE_CLASS_CONVERSION
}
