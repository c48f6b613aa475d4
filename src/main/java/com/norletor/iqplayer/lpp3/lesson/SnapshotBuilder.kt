/*
 * Collects page updates into the state a PageSnapshot needs, and yields a snapshot once every
 * required part has arrived. Each update goes through updateForSnapshotIfReady, which records it
 * in the mutable fields and then asks getSnapshotOrNull whether the background, canvas,
 * screen-shade flag and foreground flag are all set. Annotations are keyed by id in insertion
 * order, so added, changed and removed updates overwrite or drop entries. Once ready, every later
 * update returns a fresh snapshot built from the current state.
 */
package com.norletor.iqplayer.lpp3.lesson

import com.norletor.iqplayer.lesson.domain.PageAnnotation
import com.norletor.iqplayer.lesson.domain.PageStyle
import com.norletor.iqplayer.lpp3.node.Lpp3SerializationAnnotationAdded
import com.norletor.iqplayer.lpp3.node.Lpp3SerializationAnnotationChanged
import com.norletor.iqplayer.lpp3.node.Lpp3SerializationAnnotationRemoved
import com.norletor.iqplayer.lpp3.node.Lpp3SerializationBackgroundChanged
import com.norletor.iqplayer.lpp3.node.Lpp3SerializationCanvasChanged
import com.norletor.iqplayer.lpp3.node.Lpp3SerializationInitialAnnotationsReady
import com.norletor.iqplayer.lpp3.node.Lpp3SerializationPageUpdate
import com.norletor.iqplayer.lpp3.node.Lpp3SerializationScreenShadeChanged
import com.norletor.iqplayer.util.kotlin.exhaustiveWhen
import com.norletor.iqplayer.util.kotlin.toUnit
import com.norletor.iqplayer.util.math.SimpleRect
import java.util.LinkedHashMap
import java.util.UUID

internal class SnapshotBuilder {
    var initialBackground: PageStyle? = null
    var initialCanvas: SimpleRect? = null
    var initialScreenShade: SimpleRect? = null
    /**
     * This separate flag is needed because a null screen shade is valid; it turns true on any
     * ScreenShadeChanged update, even one carrying null.
     */
    var isInitialScreenShadeReady: Boolean = false

    var initialForeground: MutableMap<UUID, PageAnnotation> = LinkedHashMap<UUID, PageAnnotation>()
    /**
     * Only an InitialAnnotationsReady update sets this; annotations arriving earlier are kept but
     * not yet snapshotted.
     */
    var isInitialForegroundReady: Boolean = false

    /**
     * Changed is handled like Added, so a change for an id not yet seen inserts it; removing an
     * unknown id does nothing.
     */
    private fun saveForSnapshot(update: Lpp3SerializationPageUpdate) {
        when (update) {
            is Lpp3SerializationCanvasChanged -> initialCanvas = update.pageCanvas
            is Lpp3SerializationScreenShadeChanged -> {
                initialScreenShade = update.screenShade
                isInitialScreenShadeReady = true
            }

            is Lpp3SerializationBackgroundChanged -> initialBackground = update.background
            is Lpp3SerializationAnnotationAdded -> initialForeground[
                update.pageAnnotation.id
            ] = update.pageAnnotation

            is Lpp3SerializationAnnotationChanged -> initialForeground[
                update.pageAnnotation.id
            ] = update.pageAnnotation

            is Lpp3SerializationAnnotationRemoved -> initialForeground.remove(update.annotationId).toUnit()
            is Lpp3SerializationInitialAnnotationsReady -> isInitialForegroundReady = true
        }.exhaustiveWhen()
    }

    fun updateForSnapshotIfReady(it: Lpp3SerializationPageUpdate): PageSnapshot? {
        saveForSnapshot(it)
        return getSnapshotOrNull()
    }

    fun getSnapshotOrNull(): PageSnapshot? {
        val background = initialBackground ?: return null
        val canvas = initialCanvas ?: return null
        if (!isInitialScreenShadeReady) return null
        if (!isInitialForegroundReady) return null

        // The title is left empty. sortedBy is stable, so annotations sharing a zIndex keep their
        // insertion order, e.g. ids A(1), B(0), C(1) become B, A, C.
        return PageSnapshot(
            "",
            background,
            canvas,
            initialScreenShade,
            initialForeground.values.sortedBy { it.zIndex }
        )
    }
}
