/*
 * Input to the lab content stage; LabConverter sets lpp to the already converted lab text.
 */
package com.norletor.iqplayer.labconversion.domain

import com.norletor.notebookplayer.classpanel.server.domain.LessonPageLabConversionType
import java.util.UUID

data class LabPageLppToLabPageContentConversionRequest(
    val pageId: UUID,
    val conversionType: LessonPageLabConversionType,
    val lpp: String
)
