/*
 * Page update carrying the new state of an existing page annotation.
 */
package com.norletor.iqplayer.lpp3.lesson

import com.norletor.iqplayer.lesson.domain.PageAnnotation

data class Lpp3AnnotationChanged(val pageAnnotation: PageAnnotation) : Lpp3PageUpdate()
