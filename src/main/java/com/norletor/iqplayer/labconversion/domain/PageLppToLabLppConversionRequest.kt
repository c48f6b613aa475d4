/*
 * Input to the first conversion stage: the original page's lpp text plus its id and conversion
 * type.
 */
package com.norletor.iqplayer.labconversion.domain

import com.norletor.notebookplayer.classpanel.server.domain.LessonPageLabConversionType
import java.util.UUID

data class PageLppToLabLppConversionRequest(
    val pageId: UUID,
    val conversionType: LessonPageLabConversionType,
    val pageLpp: String
)
