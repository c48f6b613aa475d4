/*
 * Pairs a lab conversion type with its current status, so both travel and compare as one value.
 */
package com.norletor.iqplayer.classpanel.viewmodel

import com.norletor.notebookplayer.classpanel.server.domain.LessonPageLabConversionType

data class LessonPageConversionState(
    val conversionType: LessonPageLabConversionType,
    val conversionStatus: LessonPageConversionStatus
)
