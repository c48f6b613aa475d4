/*
 * Immutable value records for the annotation kinds a notebook drawing can hold, all under one
 * sealed interface so a `when` over SvgAnnotation can be checked for every case. Every record
 * carries SvgCommonProperties, and all but SvgLine, SvgTable and the two text wrappers also carry
 * an SvgRotation. Some records compose others: the text wrappers pair a shape with an SvgText, and
 * SvgGroup nests any annotation. No record validates its values.
 */
package com.norletor.iqplayer.notebook.adapter

/**
 * Adding a subtype makes every exhaustive `when` over this interface fail to compile until the new
 * case is handled.
 */
sealed interface SvgAnnotation {
    /**
     * The text is kept as a raw string; nothing here parses or checks it.
     */
    data class SvgText(
        val common: SvgCommonProperties,
        val rotation: SvgRotation,
        val xmlContentSizeMultiplier: Double,
        val invertX: Boolean,
        val invertY: Boolean,
        val xmlContent: String,
    ) : SvgAnnotation

    /**
     * The wrapper has no common properties or rotation of its own, so those come only from the
     * nested path and text.
     */
    data class SvgTextInPath(val path: SvgPath, val text: SvgText) : SvgAnnotation

    data class SvgTextInEllipse(val ellipse: SvgEllipse, val text: SvgText) : SvgAnnotation

    /**
     * The stroke colour is an Int but the fill colour is a String, so the two are not
     * interchangeable; with defaults only, the width is 0.0, the colour 0 and the fill an empty
     * string.
     */
    data class SvgPath(
        val common: SvgCommonProperties,
        val rotation: SvgRotation,
        val commandPoints: List<SvgCommandPoint>,
        val strokeWidth: Double = 0.0,
        val strokeColor: Int = 0,
        val fillColor: String = "",
    ) : SvgAnnotation

    data class SvgArc(
        val common: SvgCommonProperties,
        val rotation: SvgRotation,
        val ellipseRectX: Double,
        val ellipseRectY: Double,
        val ellipseRectWidth: Double,
        val ellipseRectHeight: Double,
        val pointX: Double,
        val pointY: Double,
        val width: Double,
        val height: Double
    ) : SvgAnnotation

    /**
     * Holds endpoints, radii and two Int flags; nothing limits the flags to 0 or 1.
     */
    data class SvgCurveLine(
        val common: SvgCommonProperties,
        val rotation: SvgRotation,
        val startPoint: SvgPoint,
        val endPoint: SvgPoint,
        val radiusX: Double,
        val radiusY: Double,
        val largeArcFlag: Int,
        val sweepFlag: Int
    ) : SvgAnnotation

    /**
     * The only shape without a rotation, so a tilted line must be stored through its endpoints.
     * The dash style and mitre limit are nullable but default to Solid and 0.0, so null appears
     * only when a caller passes it.
     */
    data class SvgLine(
        val common: SvgCommonProperties,
        val x1: Double,
        val y1: Double,
        val x2: Double,
        val y2: Double,
        val strokeWidth: Double = 0.0,
        val strokeColor: Int = 0,
        val strokeLinecap: String = "Miter",
        val dashStyle: SvgDashStyle? = SvgDashStyle.Solid,
        val markerStart: SvgMarker? = null,
        val markerEnd: SvgMarker? = null,
        val mitreLimit: Double? = 0.0
    ) : SvgAnnotation

    data class SvgEllipse(
        val common: SvgCommonProperties,
        val rotation: SvgRotation,
        val centerPoint: SvgPoint,
        val radiusX: Double,
        val radiusY: Double,
        val strokeWidth: Double = 0.0,
        val strokeColor: Int = 0,
        val fillColor: String = ""
    ) : SvgAnnotation

    /**
     * The mask and image name may both be null, and the widget defaults to null.
     */
    data class SvgImage(
        val common: SvgCommonProperties,
        val rotation: SvgRotation,
        val x: Double,
        val y: Double,
        val width: Double,
        val height: Double,
        val mask: SvgMask?,
        val imageName: String?,
        val widget: SvgWidget? = null
    ) : SvgAnnotation

    data class SvgVideo(
        val common: SvgCommonProperties,
        val rotation: SvgRotation,
        val x: Double,
        val y: Double,
        val width: Double,
        val height: Double,
        val videoId: String,
        val title: String,
        val imageName: String?,
    ) : SvgAnnotation

    data class SvgAddOn(
        val common: SvgCommonProperties,
        val rotation: SvgRotation,
        val cdcId: SvgCdcId,
        val x: Double,
        val y: Double,
        val width: Double,
        val height: Double,
        val persist: String,
        val imageName: String?
    ) : SvgAnnotation

    data class SvgRuler(
        val common: SvgCommonProperties,
        val rotation: SvgRotation,
        val x: Double,
        val y: Double,
        val width: Double,
        val height: Double,
        val logicalWidth: Int
    ) : SvgAnnotation

    data class SvgGeodreieck(
        val common: SvgCommonProperties,
        val rotation: SvgRotation,
        val x: Double,
        val y: Double,
        val width: Double,
        val height: Double
    ) : SvgAnnotation

    /**
     * Children may be groups themselves, so code walking annotations must recurse; an empty list
     * is allowed.
     */
    data class SvgGroup(
        val common: SvgCommonProperties,
        val rotation: SvgRotation,
        val children: List<SvgAnnotation>
    ) : SvgAnnotation

    /**
     * Holds no rotation, only cells.
     */
    data class SvgTable(val common: SvgCommonProperties, val cells: List<SvgTableCell>) :
        SvgAnnotation

    data class SvgProtractor(
        val common: SvgCommonProperties,
        val rotation: SvgRotation,
        val x: Double,
        val y: Double,
        val width: Double,
        val height: Double,
        val semiCircle: Int
    ) : SvgAnnotation

    /**
     * Colours default to an empty list, and the data and thickness-adjustment strings default to
     * empty. The multiplier defaults to 1000 and is stored beside the adjustment string, not
     * applied to it here.
     */
    data class SvgStroke(
        val common: SvgCommonProperties,
        val rotation: SvgRotation,
        val points: List<SvgPoint>,
        val strokeWidth: Double,
        val type: SvgStrokeType,
        val colors: List<Int> = emptyList(),
        val data: String = "",
        val imageWidth: Double = 0.0,
        val imageHeight: Double = 0.0,
        val pointsRelativeThicknessAdjustmentsString: String = "",
        val pointsRelativeThicknessAdjustmentMultiplier: Int = 1000,
    ) : SvgAnnotation

    /**
     * The activity JSON is required, while the widget id and collaborative state may be null.
     */
    data class SvgLabActivity(
        val common: SvgCommonProperties,
        val rotation: SvgRotation,
        val x: Double,
        val y: Double,
        val width: Double,
        val height: Double,
        val widgetId: String?,
        val activityJson: String,
        val activityCollaborativeState: String?,
    ) : SvgAnnotation
}
