/*
 * Page update reporting an added annotation, with the annotation's full content.
 */
package com.norletor.iqplayer.lpp3.node

import com.norletor.iqplayer.lesson.domain.PageAnnotation

class Lpp3SerializationAnnotationAdded(val pageAnnotation: PageAnnotation) : Lpp3SerializationPageUpdate()
