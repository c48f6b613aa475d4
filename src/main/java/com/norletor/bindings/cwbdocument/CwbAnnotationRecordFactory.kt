/*
 * Builds annotation records of each kind by calling the raw create function that matches the
 * request, with the version's raw value, and wrapping the result in a CwbAnnotationRecordHandle
 * that also keeps the RecordVersion. Geodreieck and protractor requests pass through
 * throwIfV1Record before any raw call. Text records need the most work. Their size, whether given
 * or measured, sets the rotation centre, edit box and text length of an SVG-like markup string,
 * which goes to the raw call together with the record size. Measuring uses an Android Paint and
 * Typeface, so the result depends on the fonts the platform provides.
 */
package com.norletor.bindings.cwbdocument

import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import com.norletor.bindings.smartgraphictypes.SizeD
import java.util.Locale

/**
 * Implements the annotation record factory of the cwb module
 */
class CwbAnnotationRecordFactory : AnnotationRecordFactory {

    override fun createCompassAnnotationRecord(version: RecordVersion): AnnotationRecordHandle =
        CwbAnnotationRecordHandle(createCompassAnnotationRecord(version.raw), version = version)

    override fun createEllipseAnnotationRecord(version: RecordVersion, parameters: EllipseParameters): AnnotationRecordHandle =
        CwbAnnotationRecordHandle(
            createEllipseAnnotationRecord(version.raw, parameters.radii, parameters.pen),
            version = version
        )

    override fun createGeodreieckAnnotationRecord(
        version: RecordVersion,
        parameters: GeodreieckParameters
    ): AnnotationRecordHandle {
        // The version check runs before the raw call, so anything it throws comes before a record
        // is built.
        throwIfV1Record(version, "Geodreieck Annotation")
        return CwbAnnotationRecordHandle(
            createGeodreieckAnnotationRecord(version.raw, parameters.size),
            version = version
        )
    }

    override fun createImageAnnotationRecord(version: RecordVersion, parameters: ImageParameters): AnnotationRecordHandle =
        CwbAnnotationRecordHandle(
            createImageAnnotationRecord(version.raw, parameters.id, parameters.size),
            version = version
        )

    override fun createPathAnnotationRecord(version: RecordVersion, parameters: PathParameters): AnnotationRecordHandle =
        CwbAnnotationRecordHandle(
            createPathAnnotationRecord(version.raw, parameters.path, parameters.pen),
            version = version
        )

    override fun createProtractorAnnotationRecord(version: RecordVersion): AnnotationRecordHandle {
        throwIfV1Record(version, "Protractor")
        return CwbAnnotationRecordHandle(createProtractorAnnotationRecord(version.raw), version = version)
    }

    override fun createRectangleAnnotationRecord(
        version: RecordVersion,
        parameters: RectangleParameters
    ): AnnotationRecordHandle =
        CwbAnnotationRecordHandle(
            createRectangleAnnotationRecord(version.raw, parameters.size, parameters.pen, parameters.brush),
            version = version
        )

    override fun createRulerAnnotationRecord(
        version: RecordVersion,
        parameters: RulerParameters
    ): AnnotationRecordHandle =
        CwbAnnotationRecordHandle(createRulerAnnotationRecord(version.raw, parameters.size), version = version)

    override fun createTextAnnotationRecord(version: RecordVersion, parameters: TextParameters): AnnotationRecordHandle {
        // A caller-given textSize wins, and the text is measured only when it is null.
        val textSize = parameters.textSize
            ?: calculateTextSize(
                parameters.text,
                parameters.fontFamily,
                parameters.fontWeight,
                parameters.fontSize
            )

        // Without an explicit edit size the edit box matches the text size, e.g. a 100x20 text
        // gives editwidth 100.00 and editheight 20.00.
        val editSize = parameters.editSize ?: textSize

        // Numbers are formatted with Locale.ROOT so decimals use a dot whatever the device locale;
        // e.g. a 100x20 text size gives rotate(0.000,50.000,10.000), rotating about the text's
        // centre.
        val semanticAnnotation = buildString {
            append("<text transform=\"translate(0,0) rotate(0.000,${String.format(Locale.ROOT, "%.3f", textSize.width / 2.0)},${String.format(Locale.ROOT, "%.3f", textSize.height / 2.0)}) scale(1.000,1.000)\"")
            append(" smart-txt-ver=\"2.10\"") // Text format version
            append(" editwidth=\"${String.format(Locale.ROOT, "%.2f", editSize.width)}\"") // Width of editbox
            append(" editheight=\"${String.format(Locale.ROOT, "%.2f", editSize.height)}\"") // Height of editbox
            append(" forcewidth=\"0\"")
            append(" forceheight=\"0\"")
            append(" language_direction=\"1\"")
            append(" textdirection=\"0\"")
            append(" theme_anno_style=\"0\"")
            append(" RotationPoint=\"(320.000000,240.000000)\"")
            append(" xml:id=\"${NotebookIdGeneratorImpl().classic("annotation.")}\"") // annotation id
            append(" visible=\"1\">")
            append("<tspan justification=\"left\" bullet=\"0\">")
            append("<tspan>")
            append("<tspan")

            // %06X pads to at least six uppercase hex digits, e.g. color 0xFF0000 gives #FF0000
            // and 0x00FF00 gives #00FF00.
            append(" fill=\"${String.format("#%06X", parameters.color)}\"")
            append(" font-size=\"${String.format(Locale.ROOT, "%.2f", parameters.fontSize)}\"")
            append(" font-weight=\"${parameters.fontWeight}\"")
            append(" font-family=\"${parameters.fontFamily}\"")
            append(" char-transform=\"0.00 1.00 0.00 0.00 0.00 1.00\"")
            append(" textLength=\"${String.format(Locale.ROOT, "%.2f", textSize.width)}\"")
            // The baseline sits at nine tenths of the font size, e.g. fontSize 20.0 gives y 18.00.
            append(" y=\"${String.format(Locale.ROOT, "%.2f", parameters.fontSize * 9.0 / 10.0)}\"") // Y coordinate of text baseline
            append(" x=\"0.00\"") // X coordinate of text baseline

            // The text is escaped so it stays character data. The & is replaced first so that the
            // entities added for < and > are not escaped again.
            append(">${escapeXml(parameters.text)}</tspan>")
            append("</tspan>")
            append("</tspan>")
            append("</text>")
        }
        // The record's own size comes from parameters.size, not from the measured text size.
        return CwbAnnotationRecordHandle(
            createTextAnnotationRecord(version.raw, parameters.size, semanticAnnotation),
            version = version
        )
    }

    private fun calculateTextSize(text: String, fontFamily: String, fontWeight: String, fontSize: Double): SizeD {
        // Any weight other than exactly "bold" is measured as normal.
        val fontStyle = if (fontWeight == "bold") Typeface.BOLD else Typeface.NORMAL
        val bounds = Rect()
        val typeface = Typeface.create(fontFamily, fontStyle)
        // Paint takes its text size as a Float, so the double font size is narrowed here.
        val paint = Paint().apply {
            this.typeface = typeface
            this.textSize = fontSize.toFloat()
        }
        // Fills bounds with the glyphs' tight box at this typeface and size.
        paint.getTextBounds(text, 0, text.length, bounds)
        // Adds a margin of 2.0 on each side in both axes, e.g. bounds of 96x16 give SizeD(100.0,
        // 20.0).
        return SizeD(
            bounds.width() + 2 * 2.0,
            bounds.height() + 2 * 2.0
        )
    }

    // Keeps user text from being read as markup
    private fun escapeXml(value: String): String =
        value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
}
