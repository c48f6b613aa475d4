package com.norletor.iqplayer.lpp3.lesson

import com.norletor.iqplayer.lpp3.node.Lpp3SerializationAnnotationAdded
import com.norletor.iqplayer.lpp3.node.Lpp3SerializationAnnotationChanged
import com.norletor.iqplayer.lpp3.node.Lpp3SerializationAnnotationRemoved
import com.norletor.iqplayer.lpp3.node.Lpp3SerializationBackgroundChanged
import com.norletor.iqplayer.lpp3.node.Lpp3SerializationCanvasChanged
import com.norletor.iqplayer.lpp3.node.Lpp3SerializationInitialAnnotationsReady
import com.norletor.iqplayer.lpp3.node.Lpp3SerializationPageUpdate
import com.norletor.iqplayer.lpp3.node.Lpp3SerializationScreenShadeChanged

/**
 * Returns null for updates with no public Lpp3PageUpdate counterpart; callers skip them. The when
 * has no else branch, so a new serialization update type will not compile until it is mapped here.
 */
internal fun Lpp3SerializationPageUpdate.toLpp3PageUpdate(): Lpp3PageUpdate? {
    return when(this){
        is Lpp3SerializationCanvasChanged -> Lpp3CanvasChanged(pageCanvas)
        is Lpp3SerializationScreenShadeChanged -> Lpp3ScreenShadeChanged(screenShade)
        is Lpp3SerializationBackgroundChanged -> Lpp3BackgroundChanged(background)
        is Lpp3SerializationAnnotationAdded -> Lpp3AnnotationAdded(pageAnnotation)
        is Lpp3SerializationAnnotationChanged -> Lpp3AnnotationChanged(pageAnnotation)
        is Lpp3SerializationAnnotationRemoved -> Lpp3AnnotationRemoved(annotationId)
        is Lpp3SerializationInitialAnnotationsReady -> null
    }
}
