/*
 * Pairs a lab page's annotation with its resource strings keyed by UUID.
 */
package com.norletor.iqplayer.labconversion.domain

import com.norletor.iqplayer.lesson.domain.PageAnnotation
import java.util.UUID

data class LabPageContent(
    val annotation: PageAnnotation,
    val resourceMap: Map<UUID, String>
)
