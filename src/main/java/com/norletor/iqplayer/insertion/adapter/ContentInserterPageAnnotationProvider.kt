/*
 * Defines how the inserter gets ready-made page annotations for three kinds of inserted content,
 * each placed using an AnnotationCanvasInfo; videos and add-on widgets also bring their own info.
 */
package com.norletor.iqplayer.insertion.adapter

import com.norletor.iqplayer.lesson.domain.AddonWidgetInfo
import com.norletor.iqplayer.lesson.domain.PageAnnotation
import com.norletor.iqplayer.lesson.domain.YouTubeWidgetInfo

interface ContentInserterPageAnnotationProvider {
    fun createAddImagePageAnnotation(annotationCanvasInfo: AnnotationCanvasInfo): PageAnnotation
    fun createAddVideoPageAnnotation(
        annotationCanvasInfo: AnnotationCanvasInfo,
        videoInfo: YouTubeWidgetInfo,
    ): PageAnnotation
    fun createAddWidgetPageAnnotation(
        annotationCanvasInfo: AnnotationCanvasInfo,
        addonWidgetInfo: AddonWidgetInfo,
    ): PageAnnotation
}
