/*
 * Page update carrying the full new state of a changed annotation.
 */
package com.norletor.iqplayer.lpp3.node

import com.norletor.iqplayer.lesson.domain.PageAnnotation

class Lpp3SerializationAnnotationChanged(val pageAnnotation: PageAnnotation) : Lpp3SerializationPageUpdate()
