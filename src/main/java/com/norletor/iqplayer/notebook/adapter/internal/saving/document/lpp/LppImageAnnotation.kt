/*
 * Describes an image annotation as a box from the origin to its width and height, and carries its
 * optional mask, image resource id and a widget built from the widget info.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp

import com.norletor.iqplayer.lesson.domain.WidgetInfo
import com.norletor.iqplayer.util.math.SimplePoint
import java.util.UUID

@Suppress("MemberVisibilityCanBePrivate")
internal class LppImageAnnotation(
    data: LppAnnotationData,
    ancestors: List<LppAnnotation>,
    lppWidgetInfo: WidgetInfo?,
) : LppAnnotation(data, ancestors) {

    private val structure = required(data::structure)

    val width = required(structure::width)
    val height = required(structure::height)
    val mask: LppMask? = data.mask
    val imageResourceId: UUID? = structure.imageResourceId
    val widget: Widget? = lppWidgetInfo?.createWidget()

    /**
     * The two opposite corners of the box: width 200 and height 100 give (0, 0) and (200, 100).
     */
    override val points: List<SimplePoint> = listOf(
        SimplePoint(0.0, 0.0),
        SimplePoint(width, height)
    )
}
