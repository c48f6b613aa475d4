/*
 * Turns one image-type annotation into an SVG element on the page, choosing between a measurement
 * tool, an addon widget, a lab activity, a video or a plain image based on the widget info in the
 * context. invoke picks the branch, and each branch builds a carrier from shared lazy geometry:
 * the top-left transformed without SVG rotation, and the width and height multiplied by the
 * absolute combined scales. Whether svgId is null decides between the add and update calls on
 * SvgPageEditor. Lab activities and videos are only added here; later saves of them update the
 * collaborative state, the video or the plain image.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document

import com.norletor.iqplayer.notebook.adapter.SvgCdcId
import com.norletor.iqplayer.notebook.adapter.SvgGeodreieck
import com.norletor.iqplayer.notebook.adapter.SvgImage
import com.norletor.iqplayer.notebook.adapter.SvgLabActivity
import com.norletor.iqplayer.notebook.adapter.SvgLabWidgetInfo
import com.norletor.iqplayer.notebook.adapter.SvgMask
import com.norletor.iqplayer.notebook.adapter.SvgPageEditor
import com.norletor.iqplayer.notebook.adapter.SvgProtractor
import com.norletor.iqplayer.notebook.adapter.SvgRuler
import com.norletor.iqplayer.notebook.adapter.SvgVideo
import com.norletor.iqplayer.notebook.adapter.SvgVideoWidgetInfo
import com.norletor.iqplayer.notebook.adapter.SvgWidgetInfo
import com.norletor.iqplayer.util.math.SimplePoint
import com.norletor.iqplayer.util.math.minus
import kotlin.math.roundToInt

private const val DEFAULT_RULER_LOGICAL_WIDTH = 768

private const val RULER = "com.norletor.feature.measurementtools.ruler"
private const val PROTRACTOR = "com.norletor.feature.measurementtools.protractor"
private const val GEODREIECK = "com.norletor.feature.measurementtools.geodreieck"

private const val RULER_PIXELS_PER_INCH = 87.0
private const val RULER_LOGICAL_WIDTH_REDUCTION = 15.0

internal class LppImageUpdate(context: LppUpdateContext) : LppUpdate(context) {
    /**
     * Membership in this list is what routes an addon widget to addOrUpdateMeasurementTool instead
     * of the generic widget path.
     */
    private val measurementToolWidgets = listOf(
        "com.norletor.feature.measurementtools.geodreieck",
        "com.norletor.feature.measurementtools.protractor",
        "com.norletor.feature.measurementtools.ruler"
    )

    /**
     * Local top-left of the annotation and the start of the rectangle reported by
     * listPointsForRst.
     */
    private val origin = SimplePoint(0.0, 0.0)
    private val structure by lazy { lppAnnotation::structure.force() }
    private val width by lazy { structure::width.force().toDouble() }
    private val height by lazy { structure::height.force().toDouble() }
    private val mask by lazy { lppAnnotation.mask }
    /**
     * Most carriers pass svgRotation separately, so the position leaves it out.
     */
    private val transformedTopLeft by lazy { transformWithoutSvgRotation(origin) }
    private val scaledWidth by lazy { width * combinedAbsScaleX }
    private val scaledHeight by lazy { height * combinedAbsScaleY }

    /**
     * Read eagerly at construction, while the name lookup below runs lazily and only when a
     * resource id is present.
     */
    private val imageResourceId = context.lppAnnotation.structure?.imageResourceId
    private val imageName by lazy {
        imageResourceId?.let { context.imageNameProvider(it) }
    }

    private val labWidgetInfo = context.widgetInfo?.labWidget
    private val isLabWidget = labWidgetInfo != null

    private val addonWidgetInfo = context.widgetInfo?.addonWidgetInfo
    private val isAddonWidget = addonWidgetInfo != null

    /**
     * When this is true, isAddonWidget is also true, which is why invoke tests this flag first.
     */
    private val isMeasurementToolWidget = isAddonWidget && (addonWidgetInfo?.addonType in measurementToolWidgets)

    /**
     * A lab widget without collaborative state is not collaborative, so on update it falls through
     * to updateImage.
     */
    private val isCollaborativeLabWidget = isLabWidget && labWidgetInfo?.activityCollaborativeState != null

    private val addonWidgetData = context.addonWidgetData

    private val youTubeWidgetInfo = context.widgetInfo?.youTubeWidget

    private val isYouTubeWidget = youTubeWidgetInfo != null

    /**
     * Branch order matters: measurement tools are also addon widgets, and lab and video widgets
     * are only told apart on creation, when svgId is null. Example: an existing lab widget with
     * collaborative state updates just that state, while a new one is added with addLabActivity.
     */
    override fun invoke() {
        when {
            isMeasurementToolWidget -> addOrUpdateMeasurementTool()
            isAddonWidget -> addOrUpdateWidget()
            svgId == null && isLabWidget -> addLabActivity()
            svgId == null && isYouTubeWidget -> addVideo()
            svgId == null -> addImage()
            isCollaborativeLabWidget -> updateCollaborativeState()
            isYouTubeWidget -> updateVideo()
            else -> updateImage()
        }
    }

    /**
     * Unrotated local bounding box given by its two corners, with no scale applied.
     */
    override fun listPointsForRst() = listOf(origin, SimplePoint(width, height))

    /**
     * Only reached for the three listed tool types, so each one matches a branch.
     */
    private fun addOrUpdateMeasurementTool() {
        when (addonWidgetInfo?.addonType) {
            "com.norletor.feature.measurementtools.geodreieck" -> if (svgId == null) addGeodreieck() else updateGeodreieck()
            "com.norletor.feature.measurementtools.protractor" -> if (svgId == null) addProtractor() else updateProtractor()
            "com.norletor.feature.measurementtools.ruler" -> if (svgId == null) addRuler() else updateRuler()
        }
    }

    /**
     * Tools rotate about fixed local points; for example, a geodreieck of width 400 turns about
     * (200, 0) and a protractor of width 400 about (200, 200). Other widgets and non-widgets keep
     * the base point.
     */
    override val localSvgRotationPoint by lazy {
        when {
            !isAddonWidget ->
                super.localSvgRotationPoint
            addonWidgetInfo?.addonType == "com.norletor.feature.measurementtools.geodreieck" ->
                SimplePoint(width / 2.0, 0.0)
            addonWidgetInfo?.addonType == "com.norletor.feature.measurementtools.ruler" ->
                SimplePoint(8.0, 0.0)
            addonWidgetInfo?.addonType == "com.norletor.feature.measurementtools.protractor" ->
                SimplePoint(width / 2.0, width / 2.0)
            else -> super.localSvgRotationPoint
        }
    }
    /**
     * The non-null assertions hold because invoke only gets here when isLabWidget is true, and
     * that requires context.widgetInfo to be set.
     */
    private fun addLabActivity() {
        val svgLabActivity = SvgLabActivity(
            transformedTopLeft.x,
            transformedTopLeft.y,
            scaledWidth,
            scaledHeight,
        )

        val svgLabWidgetInfo = SvgLabWidgetInfo(
            context.widgetInfo!!.widgetId.toString(),
            labWidgetInfo!!.activityJson,
            labWidgetInfo.activityCollaborativeState
        )

        addSvg(
            { editor, svg ->
                editor.addLabActivity(svgLabWidgetInfo, svg)
            },
            svgLabActivity
        )
    }

    private fun addImage() {
        val svgImage = calculateSvgImage()

        addSvg(SvgPageEditor::addImage, svgImage)
    }

    /**
     * youTubeWidgetInfo is non-null because invoke only calls this when isYouTubeWidget is true;
     * imageName may be null when no image resource id is set.
     */
    private fun addVideo() {
        val svgVideo = calculateSvgVideo()

        val svgVideoWidgetInfo = SvgVideoWidgetInfo(
            youTubeWidgetInfo!!.videoId,
            youTubeWidgetInfo.videoTitle,
            imageName
        )

        addSvg(
            { editor, svg ->
                editor.addVideo(svgVideoWidgetInfo, svg)
            },
            svgVideo
        )
    }

    private fun updateImage() {
        val svgImage = calculateSvgImage()

        updateSvg(SvgPageEditor::updateImage, svgImage)
    }

    private fun updateVideo() {
        val svgVideo = calculateSvgVideo()

        updateSvg(SvgPageEditor::updateVideo, svgVideo)
    }

    /**
     * New protractors always start with initSemiCircle 1 and use the scaled height, unlike
     * updateProtractor.
     */
    private fun addProtractor() {
        val svgProtractor = SvgProtractor(
            rotation = svgRotation,
            x = transformedTopLeft.x,
            y = transformedTopLeft.y,
            scaleX = scaledWidth,
            scaleY = scaledHeight,
            initSemiCircle = 1
        )

        addSvg(SvgPageEditor::addProtractor, svgProtractor)
    }

    private fun updateProtractor() {
        val initSemiCircle = if (addonWidgetData?.semiCircle != false) 1 else 0 // Missing widget data is treated as `semiCircle = true`

        // On update the height follows the width: when width equals height, scaleY equals scaleX,
        // and otherwise it is 0.54 of it. Example: scaledWidth 200 on a 100 by 60 tool gives
        // scaleY 108.
        val svgProtractor = SvgProtractor(
            rotation = svgRotation,
            x = transformedTopLeft.x,
            y = transformedTopLeft.y,
            scaleX = scaledWidth,
            scaleY = scaledWidth * (if (width == height) 1.0 else 0.54),
            initSemiCircle = initSemiCircle
        )

        updateSvg(SvgPageEditor::updateProtractor, svgProtractor)
    }

    /**
     * Creation passes a fixed 768 in initSemiCircle, the same value as
     * DEFAULT_RULER_LOGICAL_WIDTH.
     */
    private fun addRuler() {
        val svgRuler = SvgRuler(
            rotation = svgRotation,
            x = transformedTopLeft.x,
            y = transformedTopLeft.y,
            scaleX = scaledWidth,
            scaleY = scaledHeight,
            initSemiCircle = 768
        )

        addSvg(SvgPageEditor::addRuler, svgRuler)
    }

    private fun updateRuler() {
        //init semi circle carries the ruler length derived from the scaled width
        val semicircleSize = (((scaledWidth - 15.0) * 100 / 87.0).roundToInt())

        val svgRuler = SvgRuler(
            rotation = svgRotation,
            x = transformedTopLeft.x,
            y = transformedTopLeft.y,
            scaleX = scaledWidth,
            scaleY = scaledHeight,
            initSemiCircle = semicircleSize
        )

        updateSvg(SvgPageEditor::updateRuler, svgRuler)
    }

    // The geodreieck is placed one scaled height above the top-left and its rotation is turned by 180 degrees
    private fun addGeodreieck() {
        val origin = transformedTopLeft - SimplePoint(0.0, scaledHeight)
        // Example: 200 degrees becomes 20 and 90 becomes 270; exactly 180 is not above 180, so it
        // becomes 360.
        val degreesPrim = svgDegrees + if (svgDegrees > 180) -180.0 else 180.0

        val svgGeodreieck = SvgGeodreieck(
            rotation = svgRotation.copy(degreesPrim),
            x = origin.x,
            y = origin.y,
            scaleX = scaledWidth,
            scaleY = scaledHeight
        )

        addSvg(SvgPageEditor::addGeodrieck, svgGeodreieck)
    }

    /**
     * Uses the same placement and flipped rotation as addGeodreieck, sent through the update call
     * instead.
     */
    private fun updateGeodreieck() {
        val origin = transformedTopLeft - SimplePoint(0.0, scaledHeight)
        val degreesPrim = svgDegrees + if (svgDegrees > 180) -180.0 else 180.0

        val svgGeodreieck = SvgGeodreieck(
            rotation = svgRotation.copy(degreesPrim),
            x = origin.x,
            y = origin.y,
            scaleX = scaledWidth,
            scaleY = scaledHeight
        )

        updateSvg(SvgPageEditor::updateGeodrieck, svgGeodreieck)
    }

    private fun addOrUpdateWidget() {
        // The let block always runs, since invoke only gets here when isAddonWidget is true;
        // addonType and version form the widget's id.
        addonWidgetInfo?.let {
            val svgCdcId = SvgCdcId(
                Id = addonWidgetInfo.addonType,
                VersionId = addonWidgetInfo.version
            )

            val svgWidgetInfo = SvgWidgetInfo(
                cdcId = svgCdcId,
                rotation = svgRotation,
                x = transformedTopLeft.x,
                y = transformedTopLeft.y,
                scaleX = scaledWidth,
                scaleY = scaledHeight,
                widgetData = addonWidgetInfo.data,
                resourceName = imageName
            )

            if (svgId == null)
                addSvg(SvgPageEditor::addWidget, svgWidgetInfo)
            else
                updateSvg(SvgPageEditor::updateWidget, svgWidgetInfo)
        }
    }

    private fun updateCollaborativeState() {
        // Both values are non-null because invoke reaches this only when isCollaborativeLabWidget
        // is true; only the state JSON is written, not the geometry.
        val collaborativeStateJson = labWidgetInfo!!.activityCollaborativeState!!

        updateSvg(
            SvgPageEditor::updateLabActivityCollaborativeState,
            collaborativeStateJson
        )
    }

    private fun calculateSvgImage(): SvgImage {
        val svgMask = calculateSvgMask()

        return SvgImage(
            rotation = svgRotation,
            x = transformedTopLeft.x,
            y = transformedTopLeft.y,
            scaleX = scaledWidth,
            scaleY = scaledHeight,
            mask = svgMask,
            resourceName = imageName
        )
    }

    private fun calculateSvgVideo(): SvgVideo {
        return SvgVideo(
            rotation = svgRotation,
            x = transformedTopLeft.x,
            y = transformedTopLeft.y,
            scaleX = scaledWidth,
            scaleY = scaledHeight
        )
    }

    private fun calculateSvgMask(): SvgMask? =
        mask?.takeIf { !(it.left < 0 && it.top < 0 && it.right < 0 && it.bottom < 0) }?.let {
            val maskTransformedTopLeft = transformWithoutSvgRotation(
                SimplePoint(
                    it.left,
                    it.top
                )
            )
            // The visible size is the size left after the insets, scaled. Example: width 100, left
            // 10, right 20 and combinedAbsScaleX 2 give 140.
            val mX = (width - it.left - it.right) * combinedAbsScaleX
            val mY = (height - it.top - it.bottom) * combinedAbsScaleY

            SvgMask(
                maskTransformedTopLeft.x,
                maskTransformedTopLeft.y,
                mX,
                mY
            )
        }
}
