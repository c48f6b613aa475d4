/*
 * Connects a WebView running HTML widgets to the host's view models in both directions. Outgoing
 * calls go through a dynamic proxy of HostToWidgetsBridge that serializes arguments with Moshi and
 * evaluates a JavaScript call. Incoming calls arrive through invoke, registered as the NB
 * interface, and are dispatched by reflection to WidgetsToHostBridge. bind must run first; the
 * widgets' onReady call then starts the pen, hit path, host event and scroll and zoom
 * subscriptions. Touches are hit-tested against regions built from widget hit paths and injected
 * into the widgets as reprojected input events.
 */
package com.norletor.iqplayer.workspace.ui

import android.graphics.Color
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Region
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.LifecycleOwner
import com.norletor.bindings.cwbdocument.AnnotationRecordHandle
import com.norletor.bindings.lppdocument.LppVersion
import com.norletor.bindings.magicmarker.internal.hwrservice.utils.unzipTo
import com.norletor.bindings.whiteboard.IWhiteboard
import com.norletor.boardtoolid.PointerProperties
import com.norletor.boardtoolid.PreferredToolColorIndex
import com.norletor.boardtoolid.PreferredToolColorLookupTable
import com.norletor.boardtoolid.ToolID
import com.norletor.boardtoolid.ToolType
import com.norletor.commondynamiccontentlib.CDCUrls
import com.norletor.commondynamiccontentlib.WidgetAnnotationLoader
import com.norletor.commondynamiccontentlib.WidgetsUser
import com.norletor.commondynamiccontentlib.interfaces.AppWidgetExtractCommand
import com.norletor.commondynamiccontentshared.models.WidgetCapability
import com.norletor.commondynamiccontentshared.models.WidgetConfigurationSize
import com.norletor.commondynamiccontentshared.models.contentServices.WidgetTemplateMetadata
import com.norletor.commonframework.SMARTUserHandle
import com.norletor.commonplayer.ui.LateBindingLifecycleUI
import com.norletor.commonplayer.util.kotlin.SerialLauncher
import com.norletor.commonplayer.util.kotlin.dropLatestLauncher
import com.norletor.commonplayer.util.kotlin.launchWithStack
import com.norletor.iqplayer.cwb.sharedadapter.StandAloneRecordConverter
import com.norletor.iqplayer.databinding.WhiteboardActivityBinding
import com.norletor.iqplayer.penpicker.viewmodel.PenConfiguration
import com.norletor.iqplayer.penpicker.viewmodel.PenPickerViewModel
import com.norletor.iqplayer.penpicker.viewmodel.PenType
import com.norletor.iqplayer.penpicker.viewmodel.PenViewModel
import com.norletor.iqplayer.util.commandbar.CommandBarHelper
import com.norletor.iqplayer.util.kotlin.exhaustiveWhen
import com.norletor.iqplayer.util.kotlin.toUnit
import com.norletor.iqplayer.util.math.SimplePoint
import com.norletor.iqplayer.util.math.SimpleRect
import com.norletor.iqplayer.util.math.div
import com.norletor.iqplayer.util.math.width
import com.norletor.iqplayer.util.math.plus
import com.norletor.iqplayer.util.moshi.UuidAdapter
import com.norletor.iqplayer.util.uuid.toLowerCaseString
import com.norletor.iqplayer.workspace.interactor.HtmlWidgetsAnalyticsEvent
import com.norletor.iqplayer.workspace.viewmodel.AddAnnotationsWidgetEvent
import com.norletor.iqplayer.workspace.viewmodel.AddPageWidgetEvent
import com.norletor.iqplayer.workspace.viewmodel.ChangePageWidgetEvent
import com.norletor.iqplayer.workspace.viewmodel.EndBatchWidgetEvent
import com.norletor.iqplayer.workspace.viewmodel.HtmlHitPathCloseCommand
import com.norletor.iqplayer.workspace.viewmodel.HtmlHitPathCommand
import com.norletor.iqplayer.workspace.viewmodel.HtmlHitPathEndCommand
import com.norletor.iqplayer.workspace.viewmodel.HtmlHitPathLineCommand
import com.norletor.iqplayer.workspace.viewmodel.HtmlHitPathMoveCommand
import com.norletor.iqplayer.workspace.viewmodel.HtmlScrollAndZoom
import com.norletor.iqplayer.workspace.viewmodel.HtmlWidgetConfig
import com.norletor.iqplayer.workspace.viewmodel.HtmlWidgetsAnnotation
import com.norletor.iqplayer.workspace.viewmodel.HtmlWidgetsViewModel
import com.norletor.iqplayer.workspace.viewmodel.RemoveAnnotationsWidgetEvent
import com.norletor.iqplayer.workspace.viewmodel.RemovePageWidgetEvent
import com.norletor.iqplayer.workspace.viewmodel.ResetPageWidgetEvent
import com.norletor.iqplayer.workspace.viewmodel.StartBatchWidgetEvent
import com.norletor.iqplayer.workspace.viewmodel.UpdateAnnotationsWidgetEvent
import com.norletor.iqplayer.workspace.viewmodel.UpdatePageBoundsWidgetEvent
import com.norletor.iqplayer.workspace.viewmodel.UpdateScreenShadeWidgetEvent
import com.norletor.iqplayer.workspace.viewmodel.UpdateViewportWidgetEvent
import com.norletor.iqplayer.workspace.viewmodel.WidgetEvent
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.io.File
import java.io.IOException
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.lang.reflect.Type
import java.util.Locale
import java.util.UUID
import kotlin.math.max
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.filterNotNull
import org.json.JSONObject
import timber.log.Timber

/**
 * onReady passes the same text to the widgets as their analytics context.
 */
private const val JS_HOST_WIDGET_CONTEXT = "Page"

/**
 * Hosts the HTML widgets web view and bridges events between the host and the widgets.
 */
class HtmlWidgetsUI(
    lifecycleOwner: LifecycleOwner,
    private val activityBinding: WhiteboardActivityBinding,
    private val commandBarHelper: CommandBarHelper,
    private val mainHeadlessWhiteboard: IWhiteboard,
) : LateBindingLifecycleUI<HtmlWidgetsUI.ViewModelFacade>(lifecycleOwner) {
    private val context = activityBinding.root.context
    private val widgetsWebView: HtmlWidgetsWebView = activityBinding.widgetsWebView
    /**
     * Lazy because it needs scope. It is first used in setupWebView, which runs only after
     * super.bind.
     */
    private val cdcWebView by lazy {
        CDCUrls(
            context,
            scope
        )
    }
    /**
     * Created when the first AddAnnotationsWidgetEvent arrives. It loads annotations into the
     * widgets WebView with whiteboard and network capabilities.
     */
    private val annotationLoader by lazy {
        WidgetAnnotationLoader(
            context, widgetsWebView, scope,
            listOf(WidgetCapability.WHITEBOARD, WidgetCapability.NETWORK_CONNECTION)
        )
    }
    /**
     * Used by addWidgetToUser to store widget templates for the current user.
     */
    val widgetUser: WidgetsUser by lazy { WidgetsUser(context, scope) }
    /**
     * Null until bind; invoke ignores every call from JavaScript while it is null.
     */
    private var widgetsToHostBridge: WidgetsToHostBridge? = null
    /**
     * All addWidgetToUser requests run through this one launcher built on scope.
     */
    val addWidgetToUserLauncher: SerialLauncher by lazy { scope.dropLatestLauncher() }
    /**
     * The last applied scroll and zoom. updateScrollAndZoom uses it to pick relative or absolute
     * zoom, and onPenTouchEvent uses it to reproject touches, which are ignored until it is set.
     */
    private var lastScrollAndZoom: HtmlScrollAndZoom? = null

    // converts stand-alone annotation records
    internal val recordConverter = StandAloneRecordConverter(LppVersion.V2_0, mainHeadlessWhiteboard)

    /**
     * Moshi asks adapters and factories in the order they were added, and addLast puts the
     * reflective Kotlin factory after the rest. So UUIDs and JSAnnotation use their own adapters.
     */
    private val moshi: Moshi = Moshi.Builder()
        .add(UuidAdapter())
        .add(JSAnnotationAdapterFactory())
        .addLast(KotlinJsonAdapterFactory())
        .build()

    /**
     * Converts between JSON text and plain values such as maps, lists, strings and numbers.
     */
    internal val moshiAdapter = moshi.adapter(Any::class.java)

    /**
     * Keyed by widget id, then by hit path key, with the SVG path text as the value. A page change
     * clears it.
     */
    internal val hitPathCache: MutableMap<UUID, MutableMap<String, String>> = mutableMapOf()

    /**
     * Returns the widget's path map, inserting an empty one first when none exists.
     */
    internal fun MutableMap<UUID, MutableMap<String, String>>.getOrPutDefault(key: UUID): Map<String, String> {
        return getOrPut(key) { mutableMapOf() }
    }

    /**
     * Given to annotationLoader to supply widget sources. It finds the packaged source for the
     * type and version, throws IOException when there is none, and unzips it on the IO dispatcher.
     */
    private val appWidgetExtractCommand = object : AppWidgetExtractCommand {
        override suspend fun extract(annotationJson: String, destination: Uri, widgetType: String, widgetVersion: String) {
            val cdcSourcePath = viewModel.htmlWidgets.getCdcSourcePath(widgetType, widgetVersion)
                ?: throw IOException("Did not find widget source in file")
            withContext(Dispatchers.IO) { extractWidgetSource(cdcSourcePath, destination) }
        }
    }

    /**
     * Holds the template event for one pointer, and whether its down landed in the keyboard
     * support region.
     */
    data class TemplateInputEventHolder(
        val inputEvent: JSInputEvent,
        val isKeyboardSupportNeeded: Boolean
    )

    // forwards each bridge call to the web view as a javascript call with JSON arguments
    private val hostToWidgetsBridge = Proxy.newProxyInstance(
        HostToWidgetsBridge::class.java.classLoader,
        arrayOf(HostToWidgetsBridge::class.java)
    ) { _, method, args ->
        val argsJson = (args ?: emptyArray()).mapIndexed() { i, arg ->
            try {
                // Each argument is serialized with the adapter for its declared generic parameter
                // type. For example, a List<JSAnnotation> goes through JsAnnotationAdapter.
                moshi.adapter<Any>(method.genericParameterTypes[i]).toJson(arg)
            } catch (throwable: Throwable) {
                Timber.e(throwable, "Malformed argument: $arg")
            }
        }
        /**
         * The call is built from the interface method name and its arguments. For example,
         * changePage(id) becomes changePage followed by the UUID's JSON in parentheses and a
         * semicolon.
         */
        val evaluation = "${method.name}(${argsJson.joinToString(",")});"
        Timber.v("evaluateJavascript: $evaluation")
        /**
         * The script runs asynchronously, and its result is discarded.
         */
        widgetsWebView.evaluateJavascript(evaluation) { }
    } as HostToWidgetsBridge

    override fun bind(s: CoroutineScope, vm: ViewModelFacade) {
        // super.bind runs first so scope and viewModel are available to the setup that follows.
        super.bind(s, vm)
        setupWebView()

        // From this point invoke stops ignoring calls from JavaScript.
        widgetsToHostBridge = WidgetsToHostBridge()
    }

    private fun setupWebView() {
        // Sets the widgets view to no layer type.
        widgetsWebView.setLayerType(View.LAYER_TYPE_NONE, null)
        widgetsWebView.webViewClient = object : WebViewClient() {
            override fun onScaleChanged(view: WebView, oldScale: Float, newScale: Float) {
                super.onScaleChanged(view, oldScale, newScale)
                // Passes each new WebView scale to the widgets view.
                widgetsWebView.onScaleChanged(newScale.toDouble())
            }
        }

        // JavaScript and DOM storage are on for the widgets. File and content access are allowed,
        // but universal access from file URLs is not. Zoom starts disabled and is switched on only
        // briefly inside updateScrollAndZoom.
        widgetsWebView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            allowUniversalAccessFromFileURLs = false
            mediaPlaybackRequiresUserGesture = false
            useWideViewPort = true
            loadWithOverviewMode = true
            setBuiltInZoomControls(false)
            setDisplayZoomControls(false)
            setSupportZoom(false)
            allowContentAccess = true
            allowFileAccess = true
        }

        // Scrolling stays disabled except while updateScrollAndZoom applies a new position.
        widgetsWebView.isScrollEnabled = false
        widgetsWebView.overScrollMode = View.OVER_SCROLL_ALWAYS
        widgetsWebView.webChromeClient = WidgetsWebChromeClient()

        // Each non-null index URI is loaded, this object is exposed to JavaScript as NB, and
        // touches are routed to onPenTouchEvent.
        cdcWebView.indexUri.filterNotNull().bind {
            widgetsWebView.loadUrl(it)
            widgetsWebView.setBackgroundColor(Color.TRANSPARENT)
            widgetsWebView.addJavascriptInterface(this, "NB")
            widgetsWebView.touchListener = WidgetsTouchListener(this)
        }
    }

    /**
     * Translates host widget events into calls on the widgets. openPageId is local state that
     * survives from one event to the next.
     */
    private fun setupHostEvents() {
        // id of the page last opened through ChangePageWidgetEvent
        var openPageId: UUID? = null
        // The when is an expression, so every branch yields a value and exhaustiveWhen can be
        // applied to the result.
        viewModel.htmlWidgets.hostEvents.bindWith {
            when (it) {
                is AddPageWidgetEvent -> hostToWidgetsBridge.addPage(
                    JSPageInfo(it.bounds.toJSRect(), it.viewport.toJSRect(), it.screenShade?.toJSRect()),
                    it.pageId
                )

                is RemovePageWidgetEvent -> hostToWidgetsBridge.removePage(it.pageId)

                is ResetPageWidgetEvent -> {
                    // When the reset page is open, a temporary page is shown while it is re-created.
                    val tmpPageId = UUID.randomUUID()
                    // openPageId is written only by ChangePageWidgetEvent handling, so this check
                    // and the one after the re-add see the same value within one reset.
                    if (it.pageId == openPageId) {
                        // sets up the temporary page and switches to it before removing the old one
                        hostToWidgetsBridge.addPage(
                            JSPageInfo(
                                it.bounds.toJSRect(), it.viewport.toJSRect(), it.screenShade?.toJSRect()
                            ),
                            tmpPageId
                        )
                        hostToWidgetsBridge.changePage(tmpPageId)
                    }
                    // remove the old page
                    hostToWidgetsBridge.removePage(it.pageId)
                    // re-add the old page
                    hostToWidgetsBridge.addPage(
                        JSPageInfo(
                            it.bounds.toJSRect(),
                            it.viewport.toJSRect(),
                            it.screenShade?.toJSRect()
                        ),
                        it.pageId
                    )
                    // For a page that is not open, the reset is only a removal and a re-add, with
                    // no page switch.
                    if (it.pageId == openPageId) {
                        hostToWidgetsBridge.changePage(it.pageId)
                        // removes the temporary page
                        hostToWidgetsBridge.removePage(tmpPageId)
                    } else Unit
                }

                is ChangePageWidgetEvent -> {
                    // Drops every cached hit path when the page changes.
                    hitPathCache.clear()
                    hostToWidgetsBridge.changePage(it.pageId)
                    // Recorded after the switch so later resets can tell whether the reset page is
                    // the open one.
                    openPageId = it.pageId
                }

                is AddAnnotationsWidgetEvent -> {
                    // Additions go through annotationLoader rather than the JavaScript bridge.
                    // Each annotation is serialized on its own, and the page id is passed as a
                    // lowercase string.
                    val annotationsJson = it.annotations.map { annotation ->
                        moshiAdapter.toJson(annotation.toJSAnnotation())
                    }
                    Timber.v("annotationLoader (not evaluateJavascript) addAnnotations: $annotationsJson, ${it.pageId}")
                    annotationLoader.addAnnotations(
                        annotationsJson,
                        it.pageId.toLowerCaseString(),
                        appWidgetExtractCommand
                    )
                }

                is UpdateAnnotationsWidgetEvent -> hostToWidgetsBridge.updateAnnotations(
                    it.annotations.map { annotation -> annotation.toJSAnnotation() },
                    it.pageId
                )

                is RemoveAnnotationsWidgetEvent -> hostToWidgetsBridge.removeAnnotations(
                    it.annotationIds.filterNotNull(),
                    it.pageId
                )

                is StartBatchWidgetEvent -> Unit

                is EndBatchWidgetEvent -> Unit

                is UpdatePageBoundsWidgetEvent -> hostToWidgetsBridge.updatePageBounds(it.bounds.toJSRect(), it.pageId)

                is UpdateViewportWidgetEvent -> hostToWidgetsBridge.updateViewport(it.viewport.toJSRect(), it.pageId)

                is UpdateScreenShadeWidgetEvent -> Unit
            }.exhaustiveWhen()
        }
    }


    private fun setupScrollAndZoom() {
        // Null values are skipped. lastScrollAndZoom is updated only after applying, so
        // updateScrollAndZoom still compares against the previous value.
        viewModel.htmlWidgets.scrollAndZoom.bind {
            updateScrollAndZoom(it ?: return@bind)
            lastScrollAndZoom = it
        }
    }

    /**
     * Zoom and scroll controls are enabled only for as long as it takes to set the new values.
     */
    private fun updateScrollAndZoom(scrollAndZoom: HtmlScrollAndZoom) {
        // enable builtin zoom and scrolling while zoom and scroll are restored
        widgetsWebView.settings.setBuiltInZoomControls(true)
        widgetsWebView.settings.setSupportZoom(true)
        widgetsWebView.isScrollEnabled = true

        // restore zoom and scroll; small changes zoom relative to the last zoom
        val ratioChange = scrollAndZoom.zoom / (lastScrollAndZoom?.zoom ?: 1.0)
        // Relative zoom is used only when a previous value exists, no reset is forced and the
        // ratio lies between 0.66 and 1.33. Example: 2.0 to 2.4 gives ratio 1.2, so zoomBy(1.2). A
        // change from 2.0 to 3.0 gives 1.5, so the scale is set absolutely. The first value is
        // always set absolutely.
        if (lastScrollAndZoom != null &&
            !scrollAndZoom.forceReset &&
            !(ratioChange > 1.33) &&
            !(ratioChange < 0.66)
        )
            widgetsWebView.zoomBy(ratioChange)
        else
            widgetsWebView.setInitialScale(scrollAndZoom.zoom)

        // Scroll offsets are rounded to whole pixels; for example, 10.4 gives 10 and 10.5 gives
        // 11.
        widgetsWebView.scrollTo(
            scrollAndZoom.scroll.x.roundToInt(),
            scrollAndZoom.scroll.y.roundToInt()
        )

        // disable zoom and scrolling again
        widgetsWebView.settings.setBuiltInZoomControls(false)
        widgetsWebView.settings.setSupportZoom(false)
        widgetsWebView.isScrollEnabled = false

        // Called only after zoom, scroll and the disabled controls are all in place.
        scrollAndZoom.onFinished.invoke()
    }

    private fun setupHitPath() {
        // Each accumulated hit path replaces both touch regions and the outline drawn by the hit
        // path view.
        viewModel.htmlWidgets.accumulatedHitPath.bind {
            val keyboardPath = it.keyboardSupportCommands.toPath()
            val penPath = it.penSupportCommands.toPath()
            interceptRegion = TouchRegion(
                it.keyboardSupportCommands.toRegion(),
                it.penSupportCommands.toRegion()
            )

            val combined = Path().apply {
                addPath(keyboardPath)
                addPath(penPath)
            }

            activityBinding.widgetsHitPathView.hitPath = combined
        }
    }

    /**
     * Null until the first hit path arrives. Until then no touch lands in a region, so every down
     * deselects all widgets.
     */
    private var interceptRegion: TouchRegion? = null

    /**
     * The current pen set from the pen picker, matched against a touch's tool id.
     */
    private var penVms: Set<PenViewModel> = setOf()

    /**
     * Builds a template event for the pointer at the action index. A pen uses the configuration of
     * the pen with the same tool id. Finger and unknown tools use the finger pen's configuration
     * when finger inking is on, and a bare finger tool otherwise. Any other tool type returns
     * null. Coordinates start at zero and are filled in for each event.
     */
    private fun createTemplateInputEvent(
        event: MotionEvent,
        pointerId: Int
    ): JSInputEvent? {
        val pointerProperties = MotionEvent.PointerProperties()
        event.getPointerProperties(event.actionIndex, pointerProperties)

        val properties = PointerProperties(pointerProperties)
        val toolID = ToolID(properties.extendedToolType, properties.preferredToolColorIndex)

        val toolData = when (toolID.toolType) {
            ToolType.Pen -> {
                val penViewModel = penVms.firstOrNull { toolID == it.toolID }
                // Null tool data, meaning no grid spec for the open page or a web view not yet
                // laid out, makes the whole template null.
                createJSToolData(event, toolID, penViewModel?.penConfiguration) ?: return null
            }
            ToolType.Finger, ToolType.Unknown -> {
                if (commandBarHelper.getFingerInkingEnabled()) {
                    val penViewModel = penVms.firstOrNull { it.toolID.toolType == ToolType.Finger }
                    createJSToolData(event, toolID, penViewModel?.penConfiguration) ?: return null
                } else {
                    JSToolData("finger")
                }
            }
            else -> return null
        }

        return JSInputEvent(
            type = "touch",
            "down",
            identifier = pointerId,
            toolData,
            clientX = 0.0, clientY = 0.0
        )
    }

    /**
     * Region.setPath needs a clip, so the clip is the path's bounds rounded to whole pixels. For
     * example, bounds of (0.4, 0.6, 10.5, 20.2) give a clip of (0, 1, 11, 20).
     */
    private fun Path.toRegion(): Region {
        val bounds = RectF()
        computeBounds(bounds, true)
        val frame = Rect()
        bounds.round(frame)
        return Region().apply { setPath(this@toRegion, Region(frame)) }
    }

    /**
     * All commands go into one path for drawing; end commands do not split it.
     */
    private fun List<HtmlHitPathCommand>.toPath(): Path {
        val path = Path()

        forEach {
            when (it) {
                is HtmlHitPathMoveCommand -> path.moveTo(it.dest.x.toFloat(), it.dest.y.toFloat())
                is HtmlHitPathLineCommand -> path.lineTo(it.dest.x.toFloat(), it.dest.y.toFloat())
                is HtmlHitPathCloseCommand -> path.close()
                is HtmlHitPathEndCommand -> Unit
            }.exhaustiveWhen()
        }

        return path
    }

    // each end command closes a sub-path, which is united into the region
    private fun List<HtmlHitPathCommand>.toRegion(): Region {
        // Only sub-paths finished by an end command enter the region. Commands after the last end
        // are drawn but not hit-tested.
        val region = Region()

        val path = Path()
        forEach {
            when (it) {
                is HtmlHitPathMoveCommand -> path.moveTo(it.dest.x.toFloat(), it.dest.y.toFloat())
                is HtmlHitPathLineCommand -> path.lineTo(it.dest.x.toFloat(), it.dest.y.toFloat())
                is HtmlHitPathCloseCommand -> path.close()
                is HtmlHitPathEndCommand -> {
                    val tmpRegion = path.toRegion()
                    // The finished sub-path is united into the result, and the path is cleared for
                    // the next one.
                    region.op(tmpRegion, Region.Op.UNION)
                    path.reset()
                }
            }.exhaustiveWhen()
        }

        return region
    }

    private fun setupPenConfiguration() {
        // Replaces the pen set on whatever thread emits it, without switching threads.
        viewModel.penPicker.pens.bindWithoutThreadSwitch {
            penVms = it
        }
    }

    /**
     * On a down, a template is made and kept only if the point lies in a support region; otherwise
     * all widgets are deselected and the touch is ignored. Later moves and the final up reuse the
     * pointer's template. The event is then reprojected into page units and injected into the
     * widgets.
     */
    internal fun onPenTouchEvent(
        event: MotionEvent
    ): OnTouchResult {
        val pointerId = event.getPointerId(event.actionIndex)
        val inputEventHolder = when (event.actionMasked) {
            MotionEvent.ACTION_DOWN,
            MotionEvent.ACTION_POINTER_DOWN -> {
                // A pointer id can be reused, so any template left from an earlier gesture is
                // dropped first.
                templateInputEventsByPointerId.remove(pointerId)
                val inputEvent = createTemplateInputEvent(event, pointerId)
                if (inputEvent != null) {
                    // Hit-testing uses coordinates truncated to integers.
                    val isKeyboardSupportNeeded =
                        interceptRegion?.keyboardSupportRegion?.contains(
                            event.getX(event.actionIndex).toInt(),
                            event.getY(event.actionIndex).toInt()
                        ) ?: false

                    val isPenSupportNeeded =
                        interceptRegion?.penSupportRegion?.contains(
                            event.getX(event.actionIndex).toInt(),
                            event.getY(event.actionIndex).toInt()
                        ) ?: false

                    // When both regions contain the point, the keyboard region wins.
                    val inputEventHolder = when {
                        isKeyboardSupportNeeded -> TemplateInputEventHolder(inputEvent, true)

                        isPenSupportNeeded -> TemplateInputEventHolder(inputEvent, false)

                        else -> null
                    }
                    inputEventHolder?.let {
                        templateInputEventsByPointerId[pointerId] = it
                    } ?: hostToWidgetsBridge.deselectAllWidgets()

                    inputEventHolder

                } else {
                    hostToWidgetsBridge.deselectAllWidgets()
                    null
                }
            }

            // The up removes the template but still returns it, so the final "up" event is still
            // injected.
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_POINTER_UP -> templateInputEventsByPointerId.remove(pointerId)

            else -> templateInputEventsByPointerId[pointerId]
        } ?: return OnTouchIgnore

        // A non-pen tool clears the selected annotations. Inside the keyboard region, it returns
        // OnTouchSuper without injecting anything.
        if (inputEventHolder.inputEvent.toolData.tool != "pen") {
            viewModel.htmlWidgets.clearAllSelectedAnnotations()
            if (inputEventHolder.isKeyboardSupportNeeded) {
                return OnTouchSuper
            }
        }

        val actionMasked = event.actionMasked
        // Actions other than those listed are consumed without being forwarded.
        val action = when (actionMasked) {
            MotionEvent.ACTION_DOWN -> "down"
            MotionEvent.ACTION_POINTER_DOWN -> "down"

            MotionEvent.ACTION_UP -> "up"
            MotionEvent.ACTION_POINTER_UP -> "up"

            MotionEvent.ACTION_MOVE -> "move"

            MotionEvent.ACTION_CANCEL -> "cancel"

            else -> return OnTouchHandled
        }

        // Touches are ignored until a scroll and zoom has been applied.
        val scale = lastScrollAndZoom ?: return OnTouchIgnore

        // The screen point is offset by the last scroll, then divided by the last zoom.
        val reprojectedPoint = SimplePoint(
            event.getX(event.actionIndex).toDouble(),
            event.getY(event.actionIndex).toDouble()
        )
            .plus(scale.scroll)
            .div(scale.zoom)

        // The copy keeps the template's tool data and pointer identifier, and replaces only the
        // action and coordinates.
        hostToWidgetsBridge.injectInputEvents(
            listOf(
                inputEventHolder.inputEvent.copy(
                    event = action,
                    clientX = reprojectedPoint.x,
                    clientY = reprojectedPoint.y
                )
            )
        )

        return OnTouchHandled
    }

    /**
     * Entries exist only for pointers whose down landed in a support region.
     */
    private val templateInputEventsByPointerId =
        mutableMapOf<Int, TemplateInputEventHolder>()

    // pen tool data for the widgets; the width is scaled from page to web view units
    private fun createJSToolData(
        event: MotionEvent,
        toolID: ToolID,
        config: PenConfiguration?
    ): JSToolData? {
        // The colour comes from the pen configuration if there is one. Otherwise it is the
        // pointer's preferred colour index when valid, and black if not.
        val color = if (config != null) {
            config.color
        } else if (PreferredToolColorLookupTable.isColorIndexValid(toolID.preferredToolColorIndex.value)) {
            PreferredToolColorLookupTable.lookup(toolID.preferredToolColorIndex)
        } else {
            PreferredToolColorLookupTable.lookup(PreferredToolColorIndex.Black)
        }

        // Returns null when there is no grid spec for the open page.
        val gridSpec = viewModel.htmlWidgets.gridSpecByPageId.get(
            viewModel.htmlWidgets.openPageId.value
        )?.value ?: return null

        // Converts page units to WebView pixels. Example: a grid spec width of 1920 on a
        // 960-pixel-wide view gives 2.0. A view with zero width returns null.
        val svgToHtml = gridSpec.width / (widgetsWebView.width.takeIf { it > 0 } ?: return null)

        // The width is the larger touch axis minus 3, with a floor of 1. For example, a touch
        // major of 8 gives 5, and one of 2 gives 1.
        val rawWidth = max(
            1f,
            max(
                event.getTouchMajor(event.actionIndex),
                event.getTouchMinor(event.actionIndex)
            ) - 3
        ).toDouble()
        // A configured thickness takes the place of the touch-derived width.
        val penWidth = config?.thickness ?: rawWidth

        val penType = config?.type
        val fullColorList = listOf(
            Color.red(color),
            Color.green(color),
            Color.blue(color)
        )
        // Masking drops the alpha. For example, opaque red 0xFFFF0000 becomes "#FF0000".
        fun colorToHtml(color: Int) = String.format("#%06X", 0xFFFFFF and color)

        return JSToolData(
            "pen",
            fullColorList,
            colorToHtml(color),
            penWidth * svgToHtml,
            opacity = if (penType == PenType.HIGHLIGHTER_PEN) 0.7 else 1.0
        )
    }

    private fun HtmlWidgetsAnnotation.toJSAnnotation() = JSAnnotation(annotation, widget?.toJSWidgetConfig())

    private fun HtmlWidgetConfig.toJSWidgetConfig() = JSWidgetConfig(
        type,
        widgetId,
        version,
        moshiAdapter.fromJson(store.ifEmpty { JSONObject().toString() })
    )

    /**
     * Passes left, top, right and bottom through unchanged.
     */
    private fun SimpleRect.toJSRect() = JSRect(left, top, right, bottom)

    /**
     * Each method becomes a call to the JavaScript function of the same name, with its arguments
     * in declared order.
     */
    interface HostToWidgetsBridge {
        fun onReady(hostInfo: JSHostInfo)

        fun addAnnotations(annotations: List<JSAnnotation>, pageId: UUID)
        fun updateAnnotations(annotations: List<JSAnnotation>, pageId: UUID)
        fun removeAnnotations(annotationIds: List<UUID>, pageId: UUID)
        fun updatePageBounds(bounds: JSRect, pageId: UUID)
        fun updateViewport(viewport: JSRect, pageId: UUID)
        fun addPage(pageInfo: JSPageInfo, pageId: UUID)
        fun removePage(pageId: UUID)
        fun changePage(pageId: UUID)
        fun deselectAllWidgets()
        fun addWidgets(widgets: List<JSWidgetConfig>, pageId: UUID)
        fun injectInputEvents(events: List<JSInputEvent>)
    }

    /**
     * Methods are looked up by name from invoke, so names here must be unique. Arguments arrive as
     * JSON decoded to the declared parameter types.
     */
    inner class WidgetsToHostBridge {
        fun onReady() {
            // shows the user context menu when the user is not the owner
            val isHiddenOwner = !SMARTUserHandle.isOwnerUser()
            // The flag passed to the script is true when the current user is not the owner user.
            widgetsWebView.evaluateJavascript("showUserContextMenu($isHiddenOwner);") { }
            // The host info carries the default locale and the analytics context name.
            hostToWidgetsBridge.onReady(
                JSHostInfo(
                    Locale.getDefault().toString(),
                    "Page",
                )
            )
            // The subscriptions start only after the widgets report ready, so no host event is
            // sent to the widgets before that.
            setupPenConfiguration()
            setupHitPath()
            setupHostEvents()
            setupScrollAndZoom()
        }

        /**
         * Batch ids arrive as JavaScript numbers and are rounded to Int. Without options the batch
         * id is null.
         */
        fun addAnnotations(
            annotations: List<JSAnnotation>,
            pageId: UUID,
            options: JSAnnotationOptions?
        ) = sendEvent(
            AddAnnotationsWidgetEvent(
                pageId,
                batchId = options?.batchId?.roundToInt(),
                annotations.toHtmlWidgetsAnnotations()
            )
        )

        fun updateAnnotations(
            annotations: List<JSAnnotation>,
            pageId: UUID,
            options: JSAnnotationOptions?
        ) = sendEvent(
            UpdateAnnotationsWidgetEvent(
                pageId,
                batchId = options?.batchId?.roundToInt(),
                annotations.toHtmlWidgetsAnnotations()
            )
        )

        fun removeAnnotations(
            annotationIds: List<UUID>,
            pageId: UUID,
            options: JSAnnotationOptions?
        ) = sendEvent(
            RemoveAnnotationsWidgetEvent(
                pageId,
                batchId = options?.batchId?.roundToInt(),
                annotationIds
            )
        )

        /**
         * Rounded like the batch ids of annotation events, so that start and end match.
         */
        fun startBatch(batchId: Double) = sendEvent(StartBatchWidgetEvent(batchId.roundToInt()))

        fun endBatch(batchId: Double) = sendEvent(EndBatchWidgetEvent(batchId.roundToInt()))

        fun updatePageBounds(bounds: JSRect, pageId: UUID) =
            sendEvent(UpdatePageBoundsWidgetEvent(pageId, bounds.toSimpleRect()))

        fun updateViewport(viewport: JSRect, pageId: UUID) =
            sendEvent(UpdateViewportWidgetEvent(pageId, viewport.toSimpleRect()))

        fun updateScreenShade(screenShade: JSRect?, pageId: UUID) =
            sendEvent(UpdateScreenShadeWidgetEvent(pageId, screenShade?.toSimpleRect()))

        /**
         * The cache and view model are updated in a coroutine in scope.
         */
        fun addHitPaths(widgetId: UUID, hitPaths: List<JSKeyedPath>) = scope.launchWithStack {
            addHitPathsBlock(hitPaths, this@HtmlWidgetsUI, widgetId)
        }

        fun removeHitPaths(widgetId: UUID, hitPaths: List<String>) = scope.launchWithStack {
            removeHitPathsBlock(hitPaths, this@HtmlWidgetsUI, widgetId)
        }

        fun addWidgetToUser(type: String, version: String, size: JSSize, store: Any?) {
            // Each request runs through the same launcher.
            addWidgetToUserLauncher.launch {
                addWidgetToUserBlock(this@HtmlWidgetsUI, type, version, size, store)
            }
        }

        fun reportAnalyticsEvents(events: List<JSAnalyticsEvent>) {
            // Converts the widgets' analytics events to host events, keeping their order.
            viewModel.htmlWidgets.reportAnalyticsEvents(events.map {
                HtmlWidgetsAnalyticsEvent(it.name, it.properties)
            })
        }

        /**
         * Each event is sent in its own coroutine, so the bridge call returns at once.
         */
        private fun sendEvent(event: WidgetEvent) = scope.launchWithStack { sendEventBlock(this@HtmlWidgetsUI, event) }.toUnit()

        private fun List<JSAnnotation>.toHtmlWidgetsAnnotations() = map {
            HtmlWidgetsAnnotation(it.annotation, it.widgetConfig?.toHtmlWidgetConfig())
        }

        private fun List<JSWidgetConfig>.toWidgetConfigs() = map { it.toHtmlWidgetConfig() }

        /**
         * The store is serialized back to JSON text for the host model.
         */
        private fun JSWidgetConfig.toHtmlWidgetConfig() = HtmlWidgetConfig(
            id,
            type,
            version,
            moshiAdapter.toJson(store)
        )

        private fun JSRect.toSimpleRect() = SimpleRect(left, top, right, bottom)
    }

    // called from javascript: runs the bridge method with the given name on the JSON arguments
    @JavascriptInterface
    fun invoke(methodName: String, argsList: String) {
        // Logs each incoming call with its raw arguments.
        Timber.v("invoke: $methodName, $argsList")
        widgetsToHostBridge?.let { bridge ->
            try {
                // Picks the first public, non-synthetic method with this name declared by
                // WidgetsToHostBridge. An unknown name throws NoSuchElementException, which the
                // catch below logs.
                val methodInfo = WidgetsToHostBridge::class.java.methods.first {
                    methodName == it.name &&
                        it.declaringClass == WidgetsToHostBridge::class.java &&
                        !it.isSynthetic
                }
                val parameterTypes = methodInfo.genericParameterTypes
                // argsList must be a JSON array. Missing trailing elements become null; for
                // example, an addAnnotations call with two arguments gets null options.
                val jsonFromArray = moshiAdapter.fromJson(argsList) as List<Any?>
                val args = parameterTypes.mapIndexed() { i, type ->
                    moshi.adapter<Any>(type).fromJsonValue(jsonFromArray.getOrNull(i))
                }
                // WebView calls JavaScript interface methods on its own background thread.
                // Launching in scope leaves the choice of thread to scope's dispatcher.
                scope.launchWithStack { invokeWidgetMethod(methodInfo, bridge, args) }
            } catch (e: Exception) {
                Timber.e(e, "Could not handle invoke: $methodName($argsList)")
            }
        }
    }

    // JS <-> Android models
    data class JSInputEvent(
        val type: String,
        val event: String,
        val identifier: Int,
        val toolData: JSToolData,
        val clientX: Double,
        val clientY: Double
    )
    /**
     * Only the tool name is required; a finger tool without inking carries nothing else.
     */
    data class JSToolData(
        val tool: String,
        val color: List<Int>? = null,
        val colorAsHTML: String? = null,
        val width: Double? = null,
        val opacity: Double? = null,
    )

    data class JSPageInfo(
        val bounds: JSRect,
        val viewport: JSRect,
        val screenshade: JSRect?,
    )

    /**
     * Serialized by JsAnnotationAdapter and not by reflection.
     */
    class JSAnnotation(
        val annotation: AnnotationRecordHandle,
        val widgetConfig: JSWidgetConfig?
    )
    data class JSSize(
        val width: Double,
        val height: Double
    )
    /**
     * version falls back to "1.0.0" when not supplied.
     */
    data class JSWidgetConfig(
        val type: String,
        val id: UUID,
        val version: String = "1.0.0",
        val store: Any?,
    )
    class JSWidgetConfigContainer(
        val widgetConfig: JSWidgetConfig?
    )
    data class JSPoint(
        val x: Double,
        val y: Double,
    )
    data class JSRect(
        val left: Double,
        val top: Double,
        val right: Double,
        val bottom: Double
    )

    data class JSHostInfo(
        val locale: String,
        val widgetAnalyticsContext: String
    )

    /**
     * batchId is a Double because JavaScript numbers arrive as doubles.
     */
    class JSAnnotationOptions(
        val batchId: Double?
    )

    inner class JSAnnotationAdapterFactory() : JsonAdapter.Factory {
        /**
         * Matches only the exact JSAnnotation type and returns null for every other type, so Moshi
         * falls back to its other adapters.
         */
        override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? {
            return if (type == JSAnnotation::class.java)
                JsAnnotationAdapter(this@HtmlWidgetsUI, moshi) else
                null
        }
    }

    data class JSTransform(
        val translate: JSPoint,
        val scale: JSPoint,
        val rotation: Double,
    )

    data class JSKeyedPath(
        val key: String,
        val path: String,
    )

    data class JSAnalyticsEvent(
        val name: String,
        val properties: Map<String, String>
    )

    /**
     * Groups the two view models this UI binds to.
     */
    data class ViewModelFacade(
        val htmlWidgets: HtmlWidgetsViewModel,
        val penPicker: PenPickerViewModel
    )
}

/**
 * keyboardSupportRegion is tested before penSupportRegion in onPenTouchEvent.
 */
private class TouchRegion(
    val keyboardSupportRegion: Region,
    val penSupportRegion: Region
)

// the widget package stored in the lesson file is unzipped into the widgets service's folder
private fun extractWidgetSource(cdcSourcePath: String, destination: Uri) {
    /**
     * A Uri without a path throws IOException before anything is unzipped.
     */
    val destinationDir = File(destination.path ?: throw IOException("No destination path: $destination"))
    /**
     * use closes the source stream whether or not unzipping succeeds.
     */
    File(cdcSourcePath).inputStream().use { it.unzipTo(destinationDir) }
}

// logs the widgets' console messages
private class WidgetsWebChromeClient : WebChromeClient() {
    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
        Timber.d("widgets console (${consoleMessage.sourceId()}:${consoleMessage.lineNumber()}): ${consoleMessage.message()}")
        // Returning true marks each console message as handled.
        return true
    }
}

// hands the web view's touches to the widgets UI, which hit-tests them against the hit paths
private class WidgetsTouchListener(private val ui: HtmlWidgetsUI) : (MotionEvent) -> OnTouchResult {
    override fun invoke(event: MotionEvent): OnTouchResult = ui.onPenTouchEvent(event)
}

// caches the widget's keyed SVG paths and hands all of the widget's paths to the view model
private fun addHitPathsBlock(hitPaths: List<HtmlWidgetsUI.JSKeyedPath>, ui: HtmlWidgetsUI, widgetId: UUID) {
    // Paths with an existing key replace the old one. For example, cached {a: P1} plus [a: P2, b:
    // P3] gives {a: P2, b: P3}, and all of those paths go to the view model.
    val paths = ui.hitPathCache.getOrPut(widgetId) { mutableMapOf() }
    hitPaths.forEach { paths[it.key] = it.path }
    ui.viewModel.htmlWidgets.updateWidgetHitPaths(widgetId, paths.values.toList())
}

/**
 * Unknown keys are ignored. The remaining paths, even an empty list, are still sent.
 */
private fun removeHitPathsBlock(hitPaths: List<String>, ui: HtmlWidgetsUI, widgetId: UUID) {
    val paths = ui.hitPathCache.getOrPut(widgetId) { mutableMapOf() }
    hitPaths.forEach { paths.remove(it) }
    ui.viewModel.htmlWidgets.updateWidgetHitPaths(widgetId, paths.values.toList())
}

// saves the widget, with its store, as a template of the signed-in user
private suspend fun addWidgetToUserBlock(ui: HtmlWidgetsUI, type: String, version: String, size: HtmlWidgetsUI.JSSize, store: Any?) {
    // The widget type fills both of the first two metadata fields, and the size is narrowed to
    // Float.
    val metadata = WidgetTemplateMetadata(type, type, version, WidgetConfigurationSize(size.width.toFloat(), size.height.toFloat()))
    // A null store is saved as an empty JSON object.
    ui.widgetUser.addTemplate(metadata, ui.moshiAdapter.toJson(store ?: emptyMap<String, Any>()))
}

private suspend fun sendEventBlock(ui: HtmlWidgetsUI, event: WidgetEvent) = ui.viewModel.htmlWidgets.sendWidgetEvent(event)

private fun invokeWidgetMethod(method: Method, bridge: HtmlWidgetsUI.WidgetsToHostBridge, args: List<Any?>) {
    // Only exceptions thrown inside the bridge method are unwrapped and logged here. Argument
    // mismatches surface as other exceptions and propagate to the launching coroutine.
    try {
        method.invoke(bridge, *args.toTypedArray())
    } catch (e: InvocationTargetException) {
        Timber.e(e.targetException, "Widget call ${method.name} failed")
    }
}

// an annotation travels as its record's JSON, beside its widget configuration
private class JsAnnotationAdapter(private val ui: HtmlWidgetsUI, moshi: Moshi) : JsonAdapter<HtmlWidgetsUI.JSAnnotation>() {
    private val widgetConfigAdapter = moshi.adapter(HtmlWidgetsUI.JSWidgetConfig::class.java)

    override fun fromJson(reader: JsonReader): HtmlWidgetsUI.JSAnnotation? {
        // A value that is not a JSON object yields null.
        val json = reader.readJsonValue() as? Map<*, *> ?: return null
        // The annotation value is re-serialized to text for the record converter. If conversion
        // fails, the result is IOException.
        val annotation = ui.recordConverter.convertJsonToAnnotationRecord(ui.moshiAdapter.toJson(json["annotation"]))
            ?: throw IOException("Malformed annotation: ${json["annotation"]}")
        // widgetConfig is optional; when absent, the field is null.
        val widgetConfig = json["widgetConfig"]?.let { widgetConfigAdapter.fromJsonValue(it) }
        return HtmlWidgetsUI.JSAnnotation(annotation, widgetConfig)
    }

    override fun toJson(writer: JsonWriter, value: HtmlWidgetsUI.JSAnnotation?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        // The record's JSON text is parsed back into a value so it is embedded as a nested object
        // rather than a quoted string.
        writer.name("annotation").jsonValue(ui.moshiAdapter.fromJson(ui.recordConverter.convertAnnotationRecordToJson(value.annotation)))
        writer.name("widgetConfig")
        widgetConfigAdapter.toJson(writer, value.widgetConfig)
        writer.endObject()
    }
}
