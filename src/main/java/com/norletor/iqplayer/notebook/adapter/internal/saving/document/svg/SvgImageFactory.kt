/*
 * Turns an image annotation into one of several SVG elements, chosen by its widget. With no widget
 * it becomes a plain image, and Lab, YouTube and AddOn widgets carry their own fields. The three
 * measurement tools are positioned and rotated around their own pivot points instead of the
 * default one. Every branch scales the annotation size by absScale and takes its position from
 * transform. The branches that use imageNameProvider call it only when imageResourceId is
 * non-null, and they leave imageName null otherwise.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document.svg

import com.norletor.iqplayer.notebook.adapter.SvgAnnotation
import com.norletor.iqplayer.notebook.adapter.SvgCdcId
import com.norletor.iqplayer.notebook.adapter.SvgMask
import com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp.LppAnnotation
import com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp.LppImageAnnotation
import com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp.Widget
import com.norletor.iqplayer.util.math.SimplePoint
import com.norletor.iqplayer.util.uuid.toLowerCaseString
import java.util.UUID
import kotlin.math.roundToInt

internal class SvgImageFactory(
    annotation: LppImageAnnotation,
    svgIdProvider: (LppAnnotation) -> String,
    private val imageNameProvider: (UUID) -> String?
) : SvgFactoryBase<LppImageAnnotation>(annotation, svgIdProvider) {

    override val points = annotation.points

    override fun create(): SvgAnnotation {
        // w and h are the scaled size shared by all branches. With width 50 and absScale.x 2, w is
        // 100.
        val w = annotation.width * absScale.x
        val h = annotation.height * absScale.y
        // The when over the widget is exhaustive without an else branch, so adding a Widget
        // subtype forces a new branch here.
        return when (val widget = annotation.widget) {
            null -> {
                val p = transform(SimplePoint(0.0, 0.0))
                SvgAnnotation.SvgImage(
                    common = createSvgCommonProperties(),
                    rotation = createSvgRotation(),
                    x = p.x,
                    y = p.y,
                    width = w,
                    height = h,
                    mask = createSvgMask(),
                    imageName = annotation.imageResourceId?.let(imageNameProvider)
                )
            }
            is Widget.Lab -> {
                val p = transform(SimplePoint(0.0, 0.0))
                SvgAnnotation.SvgLabActivity(
                    common = createSvgCommonProperties(),
                    rotation = createSvgRotation(),
                    x = p.x,
                    y = p.y,
                    width = w,
                    height = h,
                    widgetId = widget.id.toLowerCaseString(),
                    activityJson = widget.info.activityJson,
                    activityCollaborativeState = widget.info.activityCollaborativeState
                )
            }
            is Widget.YouTube -> {
                val p = transform(SimplePoint(0.0, 0.0))
                SvgAnnotation.SvgVideo(
                    common = createSvgCommonProperties(),
                    rotation = createSvgRotation(),
                    x = p.x,
                    y = p.y,
                    width = w,
                    height = h,
                    videoId = widget.info.videoId,
                    title = widget.info.videoTitle,
                    imageName = annotation.imageResourceId?.let(imageNameProvider)
                )
            }
            is Widget.AddOn -> {
                val p = transform(SimplePoint(0.0, 0.0))
                SvgAnnotation.SvgAddOn(
                    common = createSvgCommonProperties(),
                    rotation = createSvgRotation(),
                    cdcId = SvgCdcId(widget.info.addonType, widget.info.version),
                    x = p.x,
                    y = p.y,
                    width = w,
                    height = h,
                    persist = widget.info.data,
                    imageName = annotation.imageResourceId?.let(imageNameProvider)
                )
            }
            is Widget.MeasurementTool.Geodreieck -> {
                // Rotated around the top center and turned by half a turn
                val rotCenter = SimplePoint(annotation.width / 2, 0.0)
                // The origin is transformed around the pivot at the top center, which is half the
                // unscaled width across and 0 down.
                val p = transform(SimplePoint(0.0, 0.0), rotCenter)
                val rot = createSvgRotation(rotCenter)
                // Above 180 degrees the half turn is subtracted, and otherwise it is added, so 200
                // becomes 20 and 90 becomes 270. The element's y is then raised by the scaled
                // height h.
                SvgAnnotation.SvgGeodreieck(
                    common = createSvgCommonProperties(),
                    rotation = rot.copy(rotationDeg = rot.rotationDeg + if (rot.rotationDeg > 180) -180 else 180),
                    x = p.x,
                    y = p.y - h,
                    width = w,
                    height = h
                )
            }
            is Widget.MeasurementTool.Protractor -> {
                // The pivot is inset by half the unscaled width on both axes, so it is the center
                // of a width-by-width square.
                val rotCenter = SimplePoint(annotation.width / 2, annotation.width / 2)
                val p = transform(SimplePoint(0.0, 0.0), rotCenter)
                // The height is derived from w alone. When w equals h it stays w. Otherwise it is
                // w * 0.54, whatever h is, so w = 200 and h = 150 give a height of 108.
                val widgetHeight = w * if (w == h) 1.0 else 0.54 // width and height can be either equal or in the right ratio
                SvgAnnotation.SvgProtractor(
                    common = createSvgCommonProperties(),
                    rotation = createSvgRotation(rotCenter),
                    x = p.x,
                    y = p.y,
                    width = w,
                    height = widgetHeight,
                    semiCircle = if (widget.isSemiCircle) 1 else 0
                )
            }
            is Widget.MeasurementTool.Ruler -> {
                // The ruler pivots around a fixed point, 8 units along x, rather than one derived
                // from its size.
                val rotCenter = SimplePoint(8.0, 0.0)
                val p = transform(SimplePoint(0.0, 0.0), rotCenter)
                // logicalWidth takes 15 from the scaled width, divides the rest by 87 and scales
                // it to a rounded percentage. A w of 102 gives 100, and a w of 58.5 gives 50.
                val rulerCutoff = 15
                val markingsLength = 87.0
                SvgAnnotation.SvgRuler(
                    common = createSvgCommonProperties(),
                    rotation = createSvgRotation(rotCenter),
                    x = p.x,
                    y = p.y,
                    width = w,
                    height = h,
                    // Share of the markings to show, in percent
                    logicalWidth = (100 * (w - rulerCutoff) / markingsLength).roundToInt()
                )
            }
        }
    }

    /**
     * Builds the visible crop from the mask's four insets. It returns null when the annotation has
     * no mask, and also when all four insets are negative. If only some insets are negative, they
     * are still used as given.
     */
    private fun createSvgMask(): SvgMask? {
        val m = annotation.mask ?: return null
        if (m.left < 0.0 && m.top < 0.0 && m.right < 0.0 && m.bottom < 0.0) return null
        // The crop's origin is the transformed point at the left and top insets.
        val p = transform(SimplePoint(m.left, m.top))
        // The crop size is the unscaled size minus both opposite insets, then scaled. Width 100,
        // left 10, right 20 and absScale.x 2 give 140.
        val w = (annotation.width - m.left - m.right) * absScale.x
        val h = (annotation.height - m.top - m.bottom) * absScale.y
        return SvgMask(p.x, p.y, w, h)
    }
}
