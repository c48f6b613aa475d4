/*
 * Checks the LPP JSON to SVG annotation conversion. `createLppAnnotation` parses the JSON, and
 * `createSvgAnnotation` turns the result into an SVG annotation, given one function that returns
 * the id and another that returns null. The tests cover two things: an ink stroke's translated
 * points, rotation centre, pen and lock, and the exceptions raised at each stage for input that
 * cannot be converted.
 */
package com.norletor.iqplayer.notebook.adapter

import com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp.LppJsonParsingFailed
import com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp.LppMissingProperty
import com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp.LppUnknownAnnotation
import com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp.createLppAnnotation
import com.norletor.iqplayer.notebook.adapter.internal.saving.document.svg.SvgUnknownPattern
import com.norletor.iqplayer.notebook.adapter.internal.saving.document.svg.createSvgAnnotation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import java.util.UUID

/** The rules that turn an annotation's LPP JSON into the SVG the notebook file gets. */
class LppToSvgConversionTest {

    /**
     * Builds an annotation with the flat point list [10, 20, 30, 60], meaning the points (10, 20)
     * and (30, 60), moved by tx 5. The expected points are therefore (15, 20) and (35, 60). Their
     * midpoint, (25, 40), is the expected rotation centre for the 0° angle. The styles, lock flags
     * and type can be varied while the rest stays fixed.
     */
    private fun ink(styles: String, lockFlags: Int = 1, type: String = "InkAnnotation") = """{"id":"${UUID.randomUUID()}",
        "type":"$type","structure":{"inkPoints":[10,20,30,60]},
        "geometry":{"transform":{"tx":5,"ty":0,"sx":1,"sy":1,"r":{"type":"degrees","angle":0}}},
        "styles":$styles,"lock":{"lockFlags":$lockFlags},"infiniteCloner":false,"zIndex":1}"""

    /**
     * A red pen of width 4 marked as a highlighter. It is expected to give the colour 0xFF0000, a
     * width of 4.0 and the HIGHLIGHTER stroke type.
     */
    private val highlighter = """{"pen":{"stroke":{"type":"Color","r":255,"g":0,"b":0},"width":4,"isHighlighter":true},"opacity":1}"""

    /**
     * Always uses "annotation.A" as the annotation id.
     */
    private fun svg(json: String) = createSvgAnnotation(createLppAnnotation(json), { "annotation.A" }, { null })

    @Test
    fun inkBecomesATranslatedStrokeWithItsPenAndLock() {
        assertEquals(
            SvgAnnotation.SvgStroke(
                common = SvgCommonProperties("annotation.A", lockFlag = 2, isInfiniteCloner = false),
                rotation = SvgRotation(0.0, SvgPoint(25.0, 40.0)),
                points = listOf(SvgPoint(15.0, 20.0), SvgPoint(35.0, 60.0)),
                strokeWidth = 4.0,
                type = SvgStrokeType.HIGHLIGHTER,
                colors = listOf(0xFF0000),
            ),
            svg(ink(highlighter))
        )
        // A permanently locked annotation gets no lock attribute at all.
        assertNull((svg(ink(highlighter, lockFlags = 0x40)) as SvgAnnotation.SvgStroke).common.lockFlag)
    }

    @Test
    fun annotationsThatCannotBeWrittenAreRejected() {
        // The JSON literal null is rejected at parsing.
        assertThrows(LppJsonParsingFailed::class.java) { createLppAnnotation("null") }
        assertThrows(LppUnknownAnnotation::class.java) { createLppAnnotation(ink(highlighter, type = "SparkleAnnotation")) }
        // Styles with no pen fail with a missing property.
        assertThrows(LppMissingProperty::class.java) { createLppAnnotation(ink("""{"opacity":1}""")) }
        // The LPP parser accepts this pattern pen; it is only the SVG stage that rejects the
        // unknown "Glitter" pattern.
        val glitter = """{"pen":{"stroke":{"type":"Color","r":0,"g":0,"b":0},"width":4},"penPattern":{"type":"Glitter"},"opacity":1}"""
        assertThrows(SvgUnknownPattern::class.java) { svg(ink(glitter, type = "PatternPenAnnotation")) }
    }
}
