// A stand-in for the handwriting recognition library's enums, which can't be had here.
package com.norletor.bindings.magicmarker.enums

/** What ink is recognized as. */
enum class InkRecognitionType { TEXT, MATH, SHAPE, DIAGRAM, DRAWING, EMOJI }

/** Whether the next ink goes into text a gesture marked. */
enum class InkGestureModifier { NONE, INSERT }

/** The form of recognition data. */
enum class RecognitionDataType { NONE, TEXT, TEXT_OPTIONS, JIIX, MATHML, SVG, SHAPETEXT }

/** The kinds of annotation, in the order of the engine's numbers for them. */
enum class AnnotationType { PEN, TEXT, SHAPE, IMAGE, GROUP, OTHER }

enum class ShapeAnnotationType { ELLIPSE, PATH, RECTANGLE }

/** Which recognizer does the work. */
enum class RecognitionEngineType { MYSCRIPT, MLKIT }

enum class InkGestureType { NONE, DELETE, INSERT_SPACE, INSERT_TEXT }

/** What a pen's ink becomes, in the order of the engine's numbers for them. */
enum class PenBehaviour { NONE, TEXT_RECOGNITION, SHAPE_RECOGNITION, EQUATION_RECOGNITION }

enum class ShapeDataType { XML, SHAPETEXT }
