/*
 * Page update naming, by its UUID, the annotation removed from a page.
 */
package com.norletor.iqplayer.lpp3.lesson

import java.util.UUID

data class Lpp3AnnotationRemoved(val annotationId: UUID) : Lpp3PageUpdate()
