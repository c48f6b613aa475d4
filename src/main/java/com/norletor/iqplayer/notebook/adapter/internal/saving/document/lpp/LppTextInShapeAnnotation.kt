/*
 * Builds a text-in-shape annotation from parsed data by reading structure, shape and styles
 * through required() accessors. It wraps the same data and ancestors in a text annotation. It then
 * derives the shape type and outline points from the shape's type string.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp

import com.norletor.iqplayer.util.math.SimplePoint

internal class LppTextInShapeAnnotation(
    data: LppAnnotationData,
    ancestors: List<LppAnnotation>
) : LppAnnotation(data, ancestors) {
    private val structure: LppStructure = data::structure.required()
    private val shape: LppTextShape = structure::shape.required()
    private val styles: LppTextShapeStyles = shape::styles.required()
    val line: LppLineStyle = styles::line.required()
    val pen: LppPen = styles::pen.required()
    val text = LppTextAnnotation(data, ancestors)
    val type: ShapeType
    override val points: List<SimplePoint>

    /**
     * Runs after the property initializers above, so shape is already set when its type is read
     * here.
     */
    init {
        // Only "Shape" and "Ellipse" are handled, and any other string throws LppUnknownShape.
        // Each branch must assign both vals.
        when (shape.type) {
            "Shape" -> {
                type = ShapeType.Path(shape::commands.required())
                points = commandsToSimplePoints(shape::commands.required())
            }
            "Ellipse" -> {
                // The radii are packed into one SimplePoint, radiusX first and radiusY second. For
                // example, radii 3 and 5 give SimplePoint(3, 5).
                type = ShapeType.Ellipse(
                    shape::center.required(),
                    SimplePoint(
                        shape::radiusX.required(),
                        shape::radiusY.required()
                    )
                )
                points = ellipseToSimplePoints(
                    shape::center.required(),
                    SimplePoint(
                        shape::radiusX.required(),
                        shape::radiusY.required()
                    )
                )
            }
            else -> throw LppUnknownShape(shape.type)
        }
    }
}
