/*
 * Feeds strokes given as flat arrays of alternating x and y values into whichever recognition
 * backend the constructor picks, then reads the results back. For MyScript, addInkStrokes turns
 * each stroke into pointer events and sends them to the editor at once. For ML Kit, it stores the
 * points in a shared Ink builder. getInkRecognitionData then either converts and exports the
 * editor content (MathML, SVG, JIIX or PNG files in the app files directory) or runs the matching
 * ML Kit recognizer on everything stored so far. Strokes must be added before recognition is
 * requested, and this class never resets the ML Kit builder.
 */
package com.norletor.bindings.magicmarker.internal

import android.content.Context

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.digitalink.DigitalInkRecognizer
import com.google.mlkit.vision.digitalink.Ink
import com.evtatec.iink.Editor
import com.evtatec.iink.MimeType
import com.evtatec.iink.PointerEvent
import com.evtatec.iink.graphics.LineCap
import com.evtatec.iink.graphics.LineJoin
import com.norletor.bindings.magicmarker.enums.InkRecognitionType
import com.norletor.bindings.magicmarker.enums.RecognitionDataType
import com.norletor.bindings.magicmarker.enums.RecognitionEngineType
import com.norletor.bindings.magicmarker.models.InkRecognitionData
import com.norletor.bindings.magicmarker.myscript.iink.uireferenceimplementation.ImageDrawer
import com.norletor.bindings.magicmarker.myscript.iink.uireferenceimplementation.ImageLoader

import java.io.File
import java.util.Vector
import java.util.concurrent.TimeUnit

/**
 * Only engine decides which backend is used; the collaborators of the other backend are ignored. A
 * null editor or recognizer makes the matching path send nothing or return an empty
 * InkRecognitionData.
 */
internal class InkInjector(
    private val editor: Editor?,
    private val textDigitalInkRecognizer: DigitalInkRecognizer?,
    private val shapeDigitalInkRecognizer: DigitalInkRecognizer?,
    private val emojiDigitalInkRecognizer: DigitalInkRecognizer?,
    private val engine: RecognitionEngineType
) {

    /**
     * Collects strokes across every addInkStrokes call, so each ML Kit recognition covers all
     * strokes added since construction, not just the latest batch.
     */
    private var inkBuilder: Ink.Builder = Ink.builder()

    /**
     * Each stroke becomes a down event at its first pair, a move event for each later pair and an
     * up event at its last point; all strokes go to the editor in a single pointerEvents call.
     */
    private fun addInkStrokesMyscript(inkStrokes: Vector<DoubleArray>) {

        val strokeEvents: MutableList<PointerEvent> = mutableListOf<PointerEvent>()
        // Timestamps start ten seconds in the past and grow by 20 ms per point: a three-point
        // stroke starting at t gets t, t+20 and t+40, and its up event gets t+60, which is also
        // where the next stroke starts.
        var timeNow = System.currentTimeMillis() - 10000

        // These persist across strokes, so an empty stroke still sends an up event, at the last
        // point of the previous stroke, or at 0,0 if it is the first.
        var previousX = 0.0
        var previousY = 0.0
        inkStrokes.forEach { stroke ->
            var x = 0.0
            var y: Double
            var isDown = true
            var isX = true
            // Even positions are read as x and odd positions as y. A trailing unpaired x only
            // updates previousX: it creates no down or move event but shifts the up event's x.
            stroke.forEach {
                if (isX) {
                    x = it
                    previousX = x
                    isX = false
                } else {
                    y = it

                    val currentTimestamp = timeNow

                    if (isDown) {
                        val pointerEvent = PointerEvent().down(x.toFloat(), y.toFloat())
                        pointerEvent.t = currentTimestamp
                        strokeEvents.add(pointerEvent)
                        isDown = false
                    } else {
                        val pointerEvent = PointerEvent().move(x.toFloat(), y.toFloat())
                        pointerEvent.t = currentTimestamp
                        strokeEvents.add(pointerEvent)
                    }

                    timeNow += 20

                    previousY = y
                    isX = true
                }
            }

            val pointerEvent = PointerEvent().up(previousX.toFloat(), previousY.toFloat())
            pointerEvent.t = timeNow
            strokeEvents.add(pointerEvent)
        }
        // With a null editor the built events are simply dropped.
        editor?.pointerEvents(strokeEvents.toTypedArray(), false)
    }

    fun addInkStrokes(inkStrokes: Vector<DoubleArray>) {
        when(engine) {
            RecognitionEngineType.MYSCRIPT -> addInkStrokesMyscript(inkStrokes)
            RecognitionEngineType.MLKIT -> addInkStrokesMLKit(inkStrokes)
        }
    }

    fun getInkRecognitionData(type: InkRecognitionType, context: Context): InkRecognitionData {
        return when(engine) {
            RecognitionEngineType.MYSCRIPT -> getInkRecognitionDataMyscript(type, context)
            RecognitionEngineType.MLKIT -> getInkRecognitionDataMLKit(type)
        }
    }

    /**
     * Uses the same pairing and 20 ms timing as the MyScript path, but only adds points, with no
     * down or up events. A trailing unpaired x is dropped, and an empty stroke is still added as
     * an empty Ink.Stroke.
     */
    private fun addInkStrokesMLKit(inkStrokes: Vector<DoubleArray>) {

        var timeNow = System.currentTimeMillis() - 10000
        inkStrokes.forEach { stroke ->
            val strokeBuilder = Ink.Stroke.builder()
            var x = 0.0
            var isX = true
            stroke.forEach {
                if (isX) {
                    x = it
                    isX = false
                } else {
                    strokeBuilder.addPoint(Ink.Point.create(x.toFloat(), it.toFloat(), timeNow))
                    timeNow += 20
                    isX = true
                }
            }

            inkBuilder.addStroke(strokeBuilder.build())
        }
    }

    /**
     * Converts all editor content to the first supported target state and waits for idle, so the
     * exports below see converted content. With no editor or no conversion state it returns empty
     * data and exports nothing.
     */
    private fun getInkRecognitionDataMyscript(type: InkRecognitionType, context: Context): InkRecognitionData {

        if (editor == null) {
            return InkRecognitionData()
        }

        val conversionStates = editor.getSupportedTargetConversionStates(null)
        if (conversionStates.isEmpty()) {
            return InkRecognitionData()
        }
        editor.convert(null, conversionStates[0])
        editor.waitForIdle()

        var recognitiondata: InkRecognitionData

        try {
            // MATH and DRAWING export both text and a PNG, DIAGRAM exports only a PNG, SHAPE
            // exports only SVG, and every other type exports only JIIX. Image file names are
            // fixed, so each export overwrites the previous image of that type.
            when (type) {
                InkRecognitionType.MATH -> {
                    recognitiondata = InkRecognitionData(
                        File(context.filesDir, "math.png").absolutePath,
                        editor.export_(
                            null, MimeType.MATHML
                        ),
                        RecognitionDataType.MATHML
                    )

                    val imageDrawer = ImageDrawer()
                    imageDrawer.backgroundColor = 0x00000000
                    imageDrawer.imageLoader = ImageLoader(editor)
                    editor.export_(null, recognitiondata.imageFilePath, MimeType.PNG, imageDrawer)
                }
                InkRecognitionType.SHAPE -> recognitiondata = InkRecognitionData(
                    null, editor.export_(
                        null, MimeType.SVG
                    ), RecognitionDataType.SVG
                )
                InkRecognitionType.DRAWING -> {
                    recognitiondata = InkRecognitionData(
                        File(context.filesDir, "drawing.png").absolutePath,
                        editor.export_(
                            null, MimeType.JIIX
                        ),
                        RecognitionDataType.JIIX
                    )

                    val imageDrawer = ImageDrawer()
                    imageDrawer.backgroundColor = 0x00000000
                    imageDrawer.imageLoader = ImageLoader(editor)
                    editor.export_(null, recognitiondata.imageFilePath, MimeType.PNG, imageDrawer)
                }
                InkRecognitionType.DIAGRAM -> {
                    val path = File(context.filesDir, "diagram.png").absolutePath
                    val imageDrawer = ImageDrawer()
                    imageDrawer.backgroundColor = 0x00000000
                    // Only the DIAGRAM image sets a line style before export; the MATH and DRAWING
                    // images use the drawer's defaults.
                    imageDrawer.setLineStyle(LineCap.ROUND, LineJoin.ROUND, 8.0f)
                    imageDrawer.imageLoader = ImageLoader(editor)
                    editor.export_(null, path, MimeType.PNG, imageDrawer)
                    recognitiondata = InkRecognitionData(path, null, RecognitionDataType.NONE)
                }
                else -> recognitiondata =
                    InkRecognitionData(
                        null,
                        editor.export_(
                            null, MimeType.JIIX
                        ),
                        RecognitionDataType.JIIX
                    )
            }
        } catch (e: Exception) {
            // Any export exception ends in empty data, so a failing PNG export also discards the
            // MathML or JIIX text already exported.
            e.printStackTrace()
            recognitiondata = InkRecognitionData()
        }

        return recognitiondata
    }

    /**
     * SHAPE uses the shape recognizer with SHAPETEXT, EMOJI uses the emoji recognizer with TEXT,
     * and every other type uses the text recognizer with TEXT_OPTIONS. A missing recognizer gives
     * empty data.
     */
    private fun getInkRecognitionDataMLKit(type: InkRecognitionType): InkRecognitionData {
        var resultType: RecognitionDataType = RecognitionDataType.NONE
        val digitalInkRecognizer: DigitalInkRecognizer? = when(type) {
            InkRecognitionType.SHAPE -> {
                resultType = RecognitionDataType.SHAPETEXT
                shapeDigitalInkRecognizer
            }
            InkRecognitionType.EMOJI -> {
                resultType = RecognitionDataType.TEXT
                emojiDigitalInkRecognizer
            }
            else -> {
                resultType = RecognitionDataType.TEXT_OPTIONS
                textDigitalInkRecognizer
            }
        }

        if (digitalInkRecognizer == null) { return InkRecognitionData() }

        var returnString: String? = null
        val ink: Ink = inkBuilder.build()
        var task: Task<String?> = digitalInkRecognizer.recognize(ink)
            .onSuccessTask { result ->
                if ((result != null) && result.candidates.isNotEmpty()) {
                    // candidates are joined with "|*|"
                    for (candidate in result.candidates) {
                        // Candidates "cat" and "cut" give "cat|*|cut". An empty first candidate
                        // leaves the string empty, so the next candidate is appended without a
                        // separator.
                        returnString = (returnString ?: "") + if (returnString.isNullOrEmpty()) {
                            candidate.text
                        } else {
                            "|*|${candidate.text}"
                        }
                    }
                    Tasks.forResult(returnString)
                } else {
                    // With no candidates the task succeeds with a null string instead of failing.
                    Tasks.forResult(null)
                }
            }

        try {
            // Blocks the calling thread for up to ten seconds. On a timeout or failure the task is
            // replaced by a completed null result, which counts as successful, so the caller gets
            // null text with the chosen type rather than empty data.
            Tasks.await(task, 10L, TimeUnit.SECONDS)
        } catch (e: Exception) {
            task = Tasks.forResult(null)
        }

        return if (task.isSuccessful) {
            InkRecognitionData(null, task.result, resultType)
        } else {
            /* upon failure => return empty (nothing recognized) */
            InkRecognitionData()
        }
    }
}
