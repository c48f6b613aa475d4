/*
 * Declares add, update and remove for page annotations; PageForegroundDispatcher implements it by
 * forwarding calls to another instance.
 */
package com.norletor.iqplayer.document.domain

import com.norletor.iqplayer.lesson.domain.PageAnnotation

import java.util.UUID

interface PageForegroundEditor {
    fun addAnnotation(source: String?, annotation: PageAnnotation)
    fun updateAnnotation(source: String?, annotation: PageAnnotation)
    fun removeAnnotation(source: String?, id: UUID)
}
