/*
 * Turns pen strokes added to the whiteboard into text annotations, and answers requests for
 * recognition suggestions. Whiteboard events are turned into RecognizableAnnotation messages and
 * queued on an unbounded channel. The init block consumes that channel on a single HWR thread as a
 * staged flow: wait for a pause in writing, recognize the newest stroke, then replace it with
 * text. Whiteboard reads and edits run through cwbDispatcher, while recognition itself always runs
 * on hwrDispatcher, so the HWR instance is only touched from one thread. The HWR instance exists
 * only between onStart and onStop; without it every recognition call returns null.
 */
package com.norletor.bindings.magicmarker

import android.content.Context
import android.graphics.RectF
import android.os.SysProperties
import android.util.DisplayMetrics
import android.util.Log
import com.norletor.bindings.cwbdocument.AnnotationRecordHandle
import com.norletor.bindings.magicmarker.enums.AnnotationType
import com.norletor.bindings.magicmarker.enums.InkGestureModifier
import com.norletor.bindings.magicmarker.enums.InkRecognitionType
import com.norletor.bindings.magicmarker.enums.RecognitionDataType
import com.norletor.bindings.magicmarker.internal.AnnotationRecordUtil
import com.norletor.bindings.magicmarker.internal.CWBInteractionHandler
import com.norletor.bindings.magicmarker.internal.HWR
import com.norletor.bindings.magicmarker.internal.childrenNot
import com.norletor.bindings.magicmarker.models.InkPropertyData
import com.norletor.bindings.magicmarker.models.InkRecognitionData
import com.norletor.bindings.magicmarker.models.RecognizableAnnotation
import com.norletor.bindings.magicmarker.models.RecognizableAnnotationAdded
import com.norletor.bindings.magicmarker.models.RecognizableAnnotationClear
import com.norletor.bindings.magicmarker.models.RecognizableAnnotationHWRPenInUse
import com.norletor.bindings.magicmarker.models.RecognizableAnnotationRemoved
import com.norletor.bindings.magicmarker.models.RecognizableAnnotationUpdated
import com.norletor.bindings.magicmarker.models.RecognizedInkAction
import com.norletor.bindings.magicmarker.models.RecognizedInkActionInkAdded
import com.norletor.bindings.magicmarker.models.RecognizedTextData
import com.norletor.bindings.magicmarker.models.TextRecordId
import com.norletor.bindings.magicmarker.models.thicknessToFontWeight
import com.norletor.bindings.magicmarker.utils.namedSingleThreadDispatcher
import com.norletor.bindings.smartgraphictypes.RectD
import com.norletor.bindings.whiteboard.IWhiteboard
import com.norletor.bindings.whiteboard.WorkspaceView
import com.norletor.bindings.whiteboard.settings.iQAdvancedSettingsProvider
import java.io.IOException
import java.util.StringTokenizer
import java.util.UUID
import java.util.concurrent.Executor
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.json.JSONObject
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * Performs the handwriting-to-text conversion in the magic marker. This class listens for added/updated/removed
 * ink in the CWB and recognizes the added ink after the configured delay.
 */
@ExperimentalCoroutinesApi
class RecognitionEngine(
        internal val context: Context,
        private val metrics: DisplayMetrics,
        private val workspaceView: WorkspaceView,
        internal val whiteboard: IWhiteboard?,
        imageLoader: ImageLoader?,
        scope: CoroutineScope,
        annotationListener: HandwritingAnnotationListener?,
        internal val gestureListener: InkTextEditGestureListener?
) {
    /**
     * Volatile because onStart and onStop write it on the HWR thread, while canConvertInk and
     * performInkRecognition read it from other threads; null means recognition is unavailable.
     */
    @Volatile
    internal var hwr: HWR? = null

    // Runs the coroutines on the whiteboard thread
    private val cwbDispatcher: CoroutineDispatcher = Executor { runnable ->
        workspaceView.executeOnWhiteboardThread {
            // Each dispatched block is handed to executeOnWhiteboardThread and then run there
            // through executeDirectly, so coroutines on this dispatcher touch whiteboard state on
            // that thread.
            workspaceView.executeDirectly(runnable)
        }
    }.asCoroutineDispatcher()
    /**
     * Shares the caller's scope and Job, so cancelling the given scope also cancels
     * whiteboard-side work.
     */
    internal val cwbScope = scope + cwbDispatcher

    /**
     * A single named thread that runs all recognition work one call at a time, including HWR
     * creation and closing.
     */
    private val hwrDispatcher = namedSingleThreadDispatcher("HWR")
    internal val hwrScope = scope + hwrDispatcher

    /**
     * The callback queues RecognizableAnnotationHWRPenInUse, which the recognition flow drops
     * because it only acts on Added and Clear messages.
     */
    internal val cwbInteraction = CWBInteractionHandler(whiteboard, imageLoader, annotationListener, cwbDispatcher) {
        inkRecognizerChannel.trySend(RecognizableAnnotationHWRPenInUse)
    }

    /**
     * UNLIMITED capacity means trySend from the event methods does not fail for lack of room, so
     * events are not lost while a recognition is running.
     */
    private val inkRecognizerChannel = Channel<RecognizableAnnotation>(Channel.UNLIMITED)

    internal val advancedSettings = iQAdvancedSettingsProvider(context)

    /**
     * Milliseconds of pause after the last added stroke before recognition starts; the setting
     * falls back to DELAY_MS (2500) when it is absent.
     */
    internal val hwrTextDelay: Long = advancedSettings.getIntegerSetting("handwriting_text_recognition_delay", DELAY_MS.toInt()).toLong()

    /**
     * Mutable because init may replace the reported density with an estimate; both values are
     * later passed to the HWR editor.
     */
    private var xdpi = metrics.xdpi
    private var ydpi = metrics.ydpi

    /**
     * The local vars below are captured by the flow lambdas and persist across emissions, so the
     * stages share them as state.
     */
    init {
        // State shared by the stages of the recognition flow
        var inkToTextAnnotations: ArrayList<RecognizedInkActionInkAdded>? = null
        var lastProcessedWordRect: RectD? = null
        var lastTextRecordId: TextRecordId? = null
        var concatenatedText = ""
        var modifier = InkGestureModifier.NONE
        var modifierData: RecognizedInkAction? = null

        // A reported density above 65 (x) or 60 (y) is replaced by an estimate; otherwise the
        // system values are kept as they are.
        if(xdpi > DPI_X_MAX_THRESHOLD || ydpi > DPI_Y_MAX_THRESHOLD) {
            Log.d(TAG, "System DPI is too high, calculating more accurate value")
            // The following system property usually is defined in sys.panel option.
            // It reflects the actual screen dimension in inches. Otherwise,
            // it will return Unknown.
            val panelDimension = SysProperties.getString("ro.sys.panel.size", "Unknown")
            // A missing property yields "Unknown", which fails toIntOrNull and becomes -1, as does
            // any non-integer value such as "75.5".
            val diagonalInInches: Int = panelDimension.toIntOrNull() ?: -1

            if (diagonalInInches == -1) {
                // Without a panel size, a width of at least 3000 px picks the 4K averages, and
                // anything narrower picks the 1080p averages.
                if (metrics.widthPixels >= SIZE_4K_WIDTH) {
                    Log.d(TAG, "Unable to obtain panel size. Using average 4K DPI of ${DPI_X_AVERAGE_4K}, ${DPI_Y_AVERAGE_4K}")
                    xdpi = DPI_X_AVERAGE_4K
                    ydpi = DPI_Y_AVERAGE_4K
                } else {
                    Log.d(TAG, "Unable to obtain panel size. Using average 1080p DPI of ${DPI_X_AVERAGE_1080}, ${DPI_Y_AVERAGE_1080}")
                    xdpi = DPI_X_AVERAGE_1080
                    ydpi = DPI_Y_AVERAGE_1080
                }
            } else {
                // d = sqrt(w*w + h*h) in pixels, convert to c = x*(diagonalInInches/d)
                val diagonal : Float = sqrt(metrics.widthPixels.toFloat().pow(2) +  metrics.heightPixels.toFloat().pow(2))
                // The width cancels out, so both xdpi and ydpi equal diagonal pixels divided by
                // diagonal inches; for example, 3840x2160 gives a diagonal of about 4405.8 px, and
                // a 75-inch panel gives about 58.7 for each.
                xdpi = metrics.widthPixels / ((metrics.widthPixels / diagonal) * diagonalInInches)
                ydpi = metrics.heightPixels / ((metrics.heightPixels / diagonal) * diagonalInInches)
                Log.d(TAG, "Panel size is $panelDimension. Using calculated DPI of ${xdpi}, ${ydpi}")
            }
        }
        else {
            Log.d(TAG, "Using system DPI of ${xdpi}, ${ydpi}")
        }

        // Stage order: Clear resets the word state and everything except Added is dropped; the
        // delay restarts with each new stroke; the stroke is recognized; the stroke is converted
        // to text. Both transformLatest stages cancel in-flight work when newer input arrives.
        hwrScope.launch {
            inkRecognizerChannel.consumeAsFlow()
                    .map { annotation ->
                        // A cleared workspace drops the word being written
                        if (annotation is RecognizableAnnotationClear) {
                            inkToTextAnnotations = null
                            lastProcessedWordRect = null
                        }
                        // Updated, Removed and HWRPenInUse messages become null here and are
                        // removed by filterNotNull.
                        annotation as? RecognizableAnnotationAdded
                    }
                    .filterNotNull()
                    .transformLatest { added ->
                        // Newer ink cancels the pending recognition and restarts the delay
                        delay(hwrTextDelay)
                        // The recognition stage sets inkToTextAnnotations to null each time, so
                        // this reset runs before every recognition after the first and clears the
                        // concatenated text and the modifier state.
                        if (inkToTextAnnotations == null) {
                            modifier = InkGestureModifier.NONE
                            modifierData = null
                            lastTextRecordId = null
                            concatenatedText = ""
                            lastProcessedWordRect = null
                        }
                        emit(added)
                    }
                    .transformLatest { added ->
                        val viewSize = hwrViewSize()
                        // Only the newest stroke is recognized, against the current viewport size;
                        // a null result or unparsable data emits null, which the next filter
                        // removes.
                        val recognitionData = performInkRecognition(listOf(added.record), viewSize.width().toInt(), viewSize.height().toInt())
                        val recognized: Pair<RecognizableAnnotationAdded, RecognizedTextData>? =
                                recognitionData?.let { getRecognizedTextData(it) }?.let { added to it }
                        inkToTextAnnotations = null
                        emit(recognized)
                    }
                    .filterNotNull()
                    .map { (added, textData) ->
                        concatenatedText += textData.text
                        // Conversion only goes ahead while no gesture modifier is active; the text
                        // is still added to concatenatedText either way.
                        if (modifier == InkGestureModifier.NONE) added to textData else null
                    }
                    .filterNotNull()
                    .collect { (added, textData) ->
                        modifierData = null
                        lastTextRecordId = null
                        // Passes the recognized text, so convertInkToText replaces the ink without
                        // running recognition a second time.
                        convertInkToText(added.pageId, added.record, textData.text, textData.suggestions)
                    }
        }
    }

    /**
     * Blocks the caller until any previous HWR is closed and a new one is built on the HWR thread.
     * A construction failure is logged and leaves hwr null instead of throwing.
     */
    @Throws(IOException::class)
    fun onStart() = runBlocking(hwrDispatcher) {
        hwr?.close()
        hwr = try {
            HWR(context, hwrScope)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to initialize HWR", e)
            null
        }
    }

    /**
     * Closes on the HWR thread, so it cannot overlap a recognition that is running there;
     * afterwards every recognition call returns null until onStart runs again.
     */
    @Throws(IOException::class)
    fun onStop() = runBlocking(hwrDispatcher) {
        hwr?.close()
        hwr = null
    }

    /**
     * Event associated with a new annotation being added to the CWB.
     */
    fun onAnnotationAdded(pageId: UUID, record: AnnotationRecordHandle) {
        // If the Pen is handwriting recognizable add it to the recognition set
        if (cwbInteraction.isRecognizableAnnotation(record) && (currentRecognitionType() == InkRecognitionType.TEXT || isRecognitionOverrideSet())) {
            // Only strokes added while text recognition is selected or forced by the override
            // reach the flow; other strokes are ignored.
            inkRecognizerChannel.trySend(RecognizableAnnotationAdded(pageId, record, true))
        }
    }

    /**
     * Event processing the manipulation of an annotation (resize, drag, change to text edit mode).
     */
    fun onAnnotationUpdated(pageId: UUID, record: AnnotationRecordHandle) {
        // Text annotations never enter recognition; instead the handler checks them for edits that
        // make their stored suggestions stale.
        if (annotationRecordUtil.getAnnotationType(record) == AnnotationType.TEXT) {
            cwbInteraction.checkForTextModificationAndRemoveSuggestions(record)
            return
        }

        // If the annotation has been updated to be handwriting recognizable then attempt to process its inclusion into the recognition set
        // One example of this is you are dragging an annotation.
        if (cwbInteraction.isRecognizableAnnotation(record) && (currentRecognitionType() == InkRecognitionType.TEXT || isRecognitionOverrideSet())) {
            // This queues an Updated message, which the flow then drops, so updates alone never
            // trigger recognition there.
            inkRecognizerChannel.trySend(RecognizableAnnotationUpdated(pageId, record))
        }
    }

    /**
     * Queued without any checks, like a clear; the recognition flow drops this message type.
     */
    fun onAnnotationRemoved(pageId: UUID, annotationId: UUID) {
        inkRecognizerChannel.trySend(RecognizableAnnotationRemoved(pageId, annotationId))
    }

    fun getTextAnnotationSuggestions(annotation: AnnotationRecordHandle) = cwbInteraction.getTextAnnotationSuggestions(annotation)

    fun onWorkspaceClear() {
        inkRecognizerChannel.trySend(RecognizableAnnotationClear)
    }

    fun onWorkspaceReady() {
        cwbInteraction.onWorkspaceReady()
    }

    /**
     * Needs a live HWR, and the record must be a single pen stroke or a group holding only ink.
     */
    fun canConvertInk(record: AnnotationRecordHandle) = hwr != null && (annotationRecordUtil.getAnnotationType(record) == AnnotationType.PEN || annotationRecordUtil.isInkOnlyGroup(record))

    /**
     * Recognizes on the HWR thread and calls back there. The callback is skipped when recognition
     * returns null, and it receives null when the data cannot be parsed.
     */
    fun getRecognitionSuggestions(pageId: UUID, inkRecords: List<AnnotationRecordHandle>, callback: (List<String>?) -> Unit) {
        hwrScope.launch {
            val rectF = hwrViewSize()
            performInkRecognition(inkRecords, rectF.width().toInt(), rectF.height().toInt())?.let { recognitionData ->
                callback(getRecognizedTextData(recognitionData)?.suggestions)
            }
        }
    }

    // if ink is not selected, returns null,null
    fun getSelectedRecognitionSuggestions(callback: (AnnotationRecordHandle?, List<String>?) -> Unit) {
        // With no whiteboard, the callback runs at once on the calling thread; otherwise it runs
        // later on the whiteboard thread.
        if (whiteboard == null) {
            callback(null, null)
            return
        }
        cwbScope.launch {
            // Suggestions already stored for the first selected record are returned first; only
            // when there are none is the whole selection recognized together.
            val records = whiteboard.annotations.selectedRecords.toList()
            val record = records.firstOrNull()
            if (record == null) {
                callback(null, null)
                return@launch
            }
            val hwrText = getTextAnnotationSuggestions(record)
            if (hwrText.isNullOrEmpty()) {
                val rectF = hwrViewSize()
                val recognitionData = performInkRecognition(records, rectF.width().toInt(), rectF.height().toInt())
                callback(record, recognitionData?.let { getRecognizedTextData(it) }?.suggestions)
            } else {
                callback(record, hwrText)
            }
        }
    }

    fun convertInkToText(pageId: UUID, record: AnnotationRecordHandle) = convertInkToText(pageId, record,null, null)

    fun convertInkToText(pageId: UUID, record: AnnotationRecordHandle, text: String?, suggestions: List<String>?) {
        // Known text skips the HWR check. Existing text annotations only get their text replaced,
        // and everything else is replaced by a new text annotation.
        if (text != null || canConvertInk(record)) {
            if (text != null && annotationRecordUtil.getAnnotationType(record) == AnnotationType.TEXT) {
                cwbScope.launch {
                    cwbInteraction.replaceTextInTextAnnotation(pageId, record.id, text)
                }
            } else {
                val selectedRecords = mutableListOf(record)
                // The font weight comes from the stroke thickness and the color from the record,
                // so the new text looks like the ink it replaces; the 72.0 is the font size handed
                // to the recognizer and the handler.
                val inkThickness = annotationRecordUtil.getInkThickness(record)
                val inkProperties = InkPropertyData(
                        "Arial",
                        72.0,
                        thicknessToFontWeight(inkThickness),
                        annotationRecordUtil.getAnnotationColor(record),
                        inkThickness
                )

                cwbScope.launch {
                    // Recognizes the ink unless the text is already known
                    val textData = if (text != null) {
                        RecognizedTextData(text, suggestions ?: emptyList())
                    } else {
                        val viewSize = hwrViewSize()
                        performInkRecognition(selectedRecords, viewSize.width().toInt(), viewSize.height().toInt(), inkProperties)
                                ?.let { getRecognizedTextData(it) }
                    } ?: return@launch
                    // The coroutine ends silently if recognition fails, and the ink stays in
                    // place.
                    cwbInteraction.replaceInkWithText(pageId, selectedRecords, textData, inkProperties)
                }
            }
        }
    }

    internal fun currentRecognitionType(): InkRecognitionType = overrideRecognitionType()

    /**
     * Reads the viewport in canvas coordinates on the whiteboard thread; without a whiteboard or
     * viewport, it falls back to the view's own width and height.
     */
    internal suspend fun hwrViewSize(): RectF {
        return withContext(cwbDispatcher) {
            (whiteboard?.workspace?.currentViewportInCanvasCoordinate?.get())
                ?: RectF(0f, 0f, workspaceView.width.toFloat(), workspaceView.height.toFloat())
        }
    }

    internal suspend fun performInkRecognition(
            inkAnnotations: List<AnnotationRecordHandle>,
            viewWidth: Int, viewHeight: Int,
            inkProperties: InkPropertyData = InkPropertyData(),
            type: InkRecognitionType = InkRecognitionType.TEXT
    ): InkRecognitionData? {
        // Runs on the HWR thread whichever thread calls it, so the editor is never used from two
        // threads at once.
        return withContext(hwrDispatcher) {
            if (shouldHWRFail()) {
                return@withContext null
            }
            // Returns null when HWR is not started, when shouldHWRFail is set, or when there is no
            // ink.
            hwr?.let { hwr ->
                if (inkAnnotations.isEmpty()) {
                    return@withContext null
                }

                // The editor is set up for this call with the recognition type, the equation
                // setting, the display metrics, the density (possibly estimated in init), the
                // viewport size and the ink style.
                hwr.withEditor(
                        type,
                        shouldSolveEquations(),
                        metrics,
                        xdpi,
                        ydpi,
                        viewWidth,
                        viewHeight,
                        inkProperties
                ) {
                    // Calls the overload that takes the editor, which does the actual recognition
                    // of the records.
                    return@withEditor performInkRecognition(it, inkAnnotations, type)
                }
            }
        }
    }

    /**
     * Replaces each ink-only group with its children minus the excluded id, keeps other records
     * unless their id matches, and keeps the overall order.
     */
    internal fun List<AnnotationRecordHandle>.flatten(excludeIncompleteId: UUID): List<AnnotationRecordHandle> =
                    flatMap {
                        if (annotationRecordUtil.isInkOnlyGroup(it)) it.childrenNot(excludeIncompleteId)
                        else if (it.id != excludeIncompleteId) listOf(it)
                        else emptyList()
                    }

    /**
     * Widens the rect by 150 canvas units divided by zoom, and pads short rects toward a height of
     * 20; for example, height 10 at zoom 2 passes 75 and 2.5.
     */
    internal fun RectD.inflateForIntersection(zoom: Double): RectD {
        return if (height() < 20.0) {
            inflate(150.0 / zoom, (20.0 - height()) / (zoom * 2.0))
        }
        else {
            inflate(150.0 / zoom, 0.0)
        }
    }

    /**
     * Returns null for missing data, unparsable JIIX or an unhandled data type; the first
     * candidate becomes the text, and the suggestions list may be empty.
     */
    internal fun getRecognizedTextData(inkRecognitionData: InkRecognitionData): RecognizedTextData? {
        val recognitionData = inkRecognitionData.recognitionData ?: return null
        val suggestions : ArrayList<String> = arrayListOf()

        return when (inkRecognitionData.dataType) {
            RecognitionDataType.TEXT -> {
                RecognizedTextData(recognitionData, suggestions)
            }
            RecognitionDataType.TEXT_OPTIONS -> {
                // StringTokenizer treats '|' and '*' each as a delimiter and skips empty tokens,
                // so "cat|*|cot" gives the text "cat" and the suggestions [cat, cot].
                val tokenizer = StringTokenizer(recognitionData, "|*|")
                var text = ""
                while (tokenizer.hasMoreTokens()) {
                    val token = tokenizer.nextToken()
                    if (text.isEmpty())
                        text = token

                    suggestions.add(token)
                }
                RecognizedTextData(text, suggestions)
            }
            // Joins the labels of the words, preferring "reflow-label" over "label". If the
            // "words" array cannot be read, or any word has neither label, it falls back to the
            // top-level "label".
            RecognitionDataType.JIIX -> {
                var inkToUnicodeText : String = ""
                val jsonObject: JSONObject?

                try {
                    jsonObject = JSONObject(recognitionData)
                }
                catch (e: Exception) {
                    Log.e(TAG, "Failed to parse HWR json", e)
                    return null
                }

                try {
                    val array = jsonObject.getJSONArray("words")
                    for (i in 0 until array.length()) {
                        val word = array.get(i) as JSONObject
                        // A word that lacks both keys throws here and sends control to the outer
                        // catch, which throws away the labels joined so far.
                        val reflowLabel : String = try { word.getString("reflow-label") } catch (e: Exception) {word.getString("label")}

                        inkToUnicodeText += reflowLabel
                    }
                    // Candidates are gathered only for a single recognized word; a failure here is
                    // logged and keeps the text, with whatever candidates were added before the
                    // failure.
                    if (array.length() == 1)
                    {
                        try {
                            val word = array.get(0) as JSONObject
                            val candidateArray = word.getJSONArray("candidates")
                            for(i in 0 until candidateArray.length()) {
                                suggestions.add(candidateArray.get(i) as String);
                            }
                        } catch (e: Exception){
                            Log.e(TAG, "Failed to get recognized suggestions", e)
                        }
                    }

                } catch (e: Exception) {
                    // Fallback when the words array cannot be used; with no top-level label
                    // either, the whole result is null.
                    inkToUnicodeText = try {
                        jsonObject.getString("label")
                    } catch (e: Exception) {
                        Log.e(TAG, "Failed to get recognized string", e)
                        return null
                    }
                }

                RecognizedTextData(inkToUnicodeText, suggestions)
            }
            else -> null
        }
    }

    fun onToolChange(usingHWRPen: Boolean) {
    }

    companion object {
        /**
         * Threshold above which the reported density is replaced by an estimate; the y check uses
         * 60.
         */
        private const val DPI_X_MAX_THRESHOLD = 65.0f // Arbitrary value to decide if the system DPI is high
        private const val DPI_Y_MAX_THRESHOLD = 60.0f // Arbitrary value to decide if the system DPI is high
        private const val SIZE_4K_WIDTH     = 3000  // Arbitrary value to decide if 4K screen size
        // Average DPI for 4K screens
        private const val DPI_X_AVERAGE_4K      = 56.5f
        private const val DPI_Y_AVERAGE_4K      = 51.69f
        // Average DPI for 1080p screens
        private const val DPI_X_AVERAGE_1080    = 28.3f
        private const val DPI_Y_AVERAGE_1080    = 25.85f
        /**
         * Default for hwrTextDelay when the advanced setting is not present.
         */
        private const val DELAY_MS = 2500L
        /**
         * Shared by all instances and by the companion's clone helper.
         */
        internal val annotationRecordUtil = AnnotationRecordUtil()
        private const val TAG = "MMRecognitionEngine"

        /**
         * Builds a text annotation in the record's color, with a weight taken from its thickness
         * and the size of its bounds, using the same font and 72.0 size as conversion.
         */
        fun cloneTextAnnotationWithText(
            record: AnnotationRecordHandle,
            text: String
        ): AnnotationRecordHandle {
            val textAnnotation = annotationRecordUtil.createTextAnnotation(
                text,
                "Arial",
                thicknessToFontWeight(annotationRecordUtil.getInkThickness(record)),
                72.0,
                annotationRecordUtil.getAnnotationColor(record),
                record.bounds.toSize(),
                null,
                null
            )
            // Copies the transform, properties and z-index after creation, so the clone sits in
            // the same place and stacking order as the source record.
            textAnnotation.setTransform(record.rstTransform)
            textAnnotation.properties = record.properties
            textAnnotation.zIndex = record.zIndex
            return textAnnotation
        }
    }
}
