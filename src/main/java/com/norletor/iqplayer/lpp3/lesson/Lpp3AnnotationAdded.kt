/*
 * Page update carrying an annotation newly added to a page.
 */
package com.norletor.iqplayer.lpp3.lesson

import com.norletor.iqplayer.lesson.domain.PageAnnotation

data class Lpp3AnnotationAdded(val pageAnnotation: PageAnnotation) : Lpp3PageUpdate()
