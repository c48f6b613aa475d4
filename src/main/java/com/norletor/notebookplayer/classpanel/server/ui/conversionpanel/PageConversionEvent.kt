/*
 * Wraps a single conversion type as an event value.
 */
package com.norletor.notebookplayer.classpanel.server.ui.conversionpanel

import com.norletor.notebookplayer.classpanel.server.domain.LessonPageLabConversionType

data class PageConversionEvent(val type: LessonPageLabConversionType)
