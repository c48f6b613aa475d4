package com.norletor.bindings.whiteboard

enum class ZOrderManipulationOption { BringToFront, BringForward, SendBackward, SendToBack }

@Suppress("ClassName")
enum class ZOOM_DIRECTION { ZOOM_IN, ZOOM_OUT }

enum class TextEditorCoordinateSpace { CANVAS, VIEW }

enum class CanvasFittingType { FitWidth, FitHeight, FitPage }

enum class AdornerAlignment { Left, Right, Top, Bottom }

/** A text annotation's box on the screen, in view pixels. */
data class AnnotationBoundingRect(val left: Float, val top: Float, val right: Float, val bottom: Float)
