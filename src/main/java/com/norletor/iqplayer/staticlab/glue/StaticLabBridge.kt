/*
 * Runs a hidden WebView that loads a bundled lab page and links it two ways to its JavaScript.
 * Kotlin callers post script calls that wait on isWebViewLoaded. That flag turns true only when
 * the page calls onWebViewLoaded. Through the object registered as NB, the page asks for an
 * account id or access token, reports activity state and restarts, and finishes
 * collaboration-state loads. Each pending state load is matched to its callback by a counter-based
 * id kept in a lock-guarded map. A failed load marks the bridge unhealthy.
 */
package com.norletor.iqplayer.staticlab.glue

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.norletor.commonplayer.boardsupport.BoardSettingsInstance
import com.norletor.commonplayer.smartid.domain.SmartIdProvider
import com.norletor.commonplayer.util.kotlin.awaitTrue
import com.norletor.commonplayer.util.kotlin.latestLauncher
import com.norletor.commonplayer.util.kotlin.launchAndLogError
import com.norletor.commonplayer.util.kotlin.launchElseLogError
import com.norletor.commonplayer.util.kotlin.launchWithStack
import com.norletor.commonplayer.util.kotlin.mutablePublishFlow
import com.norletor.iqplayer.labconversion.domain.PageLppToLabLppConversionRequest
import com.norletor.iqplayer.util.json.toJson
import com.norletor.notebookplayer.classpanel.server.domain.LessonPageLabConversionType
import java.util.Collections
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import org.json.JSONObject
import timber.log.Timber

private const val CONVERT_PAGE_JS =
    "convertPage(%d, %s,\"%s\");"

private const val LOAD_WEB_COLLABORATION_STATE_JS =
    "loadWebCollaborationState(\"%s\",\"%s\",%s);"

private const val REMOVE_FOCUS_FROM_ALL_LONG_ACTIVITIES_JS =
    "removeFocusFromAllLongActivities();"

private const val RESOLVE_PROMISE_FORMAT_JS = "resolvePromise(%s,%s,%s);"
private const val STOP_ALL_SHORT_ACTIVITIES_JS = "stopAllShortActivities();"

class StaticLabBridge(
    private val context: Context,
    private val smartIdProvider: SmartIdProvider,
) {
    private val boardSettings = BoardSettingsInstance.getBoardSettings(context)
    private val scope = MainScope()
    private val launcher = scope.latestLauncher()

    /**
     * Read by the page through NB; a read before initializeStaticLabBridge assigns it throws.
     */
    @get:JavascriptInterface
    lateinit var serviceRegion: String

    @get:JavascriptInterface
    lateinit var classlabRootUrl: String
    /**
     * Assigned in setupWebView; script calls first wait for isWebViewLoaded, which cannot turn
     * true before the page is loaded here.
     */
    private lateinit var webView: WebView
    private val isWebViewLoaded = MutableStateFlow(false)
    /**
     * Set by a failed collaboration-state load and never cleared in this class, which keeps
     * isHealthy false.
     */
    internal var encounteredError = false
    private val labRestartsMutable = mutablePublishFlow<String>()
    val labRestarts: Flow<String> = labRestartsMutable

    @get:JavascriptInterface
    val hostSubdomain = boardSettings.resolvedSubdomain

    /**
     * Synchronized because onActivityChanged is called on the WebView's JavaScript bridge thread
     * while readers may be elsewhere.
     */
    private val labCollaborativeStateJsonById: MutableMap<String, String> =
        Collections.synchronizedMap(mutableMapOf<String, String>())

    /**
     * StaticLabInstance builds a new bridge whenever this is false.
     */
    fun isHealthy() = isWebViewLoaded.value && smartIdProvider.isHealthy() && !encounteredError

    fun getCollaborativeStateJson(widgetId: String) = labCollaborativeStateJsonById[widgetId]

    init {
        initializeStaticLabBridge()
    }

    /**
     * Region and URL are fetched before the WebView is built, so both exist by the time the page
     * can read them.
     */
    public fun initializeStaticLabBridge(){
        launcher.launchElseLogError {
            serviceRegion = boardSettings.fetchRegion()
            classlabRootUrl = boardSettings.staticLabUrlHelper.fetchStaticLabUrl()
            setupWebView()
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private suspend fun setupWebView() {
        // A WebView must be constructed on the main thread.
        webView = withContext(Dispatchers.Main.immediate) { WebView(context) }
        webView.webViewClient = StaticLabWebViewClient(this)
        webView.settings.apply {
            javaScriptEnabled = true
            allowContentAccess = true
            allowFileAccess = true
        }
        webView.addJavascriptInterface(
            this,
            "NB"
        ) // This object name has to match whatever object name the JS code is looking for
        webView.loadUrl(STATIC_LAB_HTML_PAGE_ASSET_FILE_URL)
    }

    /**
     * Suspends until the page has loaded, then returns the script's result. Example: a
     * WORKSPACE_CONVERSION request for page id p1 posts convertPage(1, <pageLpp>,"p1"). pageLpp
     * goes in as raw script and pageId is JSON-quoted. A NONE type throws before anything is
     * posted.
     */
    suspend fun convertPageLppToLabPageLpp(request: PageLppToLabLppConversionRequest) =
        postJsToLoadedWebViewForResult(
            String.format(
                Locale.ROOT,
                JS_CONVERT_PAGE_CALL,
                request.conversionType.toConversionCode(),
                request.pageLpp,
                JSONObject.quote(request.pageId.toString())
            )
        )

    fun resetLongRunningLabC() {
        postJsToLoadedWebView(JS_REMOVE_FOCUS_CALL)
    }

    /**
     * Focus is removed first, then short activities stop; each call runs as its own coroutine.
     */
    fun resetShortLabC() {
        postJsToLoadedWebView(JS_REMOVE_FOCUS_CALL)
        postJsToLoadedWebView(JS_STOP_ALL_SHORT_ACTIVITIES_CALL)
    }

    private var resultIdCounter = 0L
    private val pendingLoadWebCollaborationStateResults =
        mutableMapOf<String, CompletableDeferred<Unit>>()

    /**
     * Suspends until the page answers through onLoadWebCollaborationStateComplete with the same
     * result id. A reported failure resumes the caller with a RuntimeException. An empty set
     * returns at once.
     */
    suspend fun loadWebCollaborationState(
        lessonId: String,
        widgetIds: Set<String>,
    ) {
        if (widgetIds.isEmpty()) return
        val result = CompletableDeferred<Unit>()
        // The id is created and stored under one lock, so two loads never share an id. The entry
        // also exists before the script can answer.
        val resultId = synchronized(pendingLoadWebCollaborationStateResults) {
            (resultIdCounter++).toString().also { pendingLoadWebCollaborationStateResults[it] = result }
        }

        postJsToLoadedWebView(
            String.format(
                Locale.ROOT,
                JS_LOAD_WIDGET_COLLABORATION_STATE_CALL,
                JSONObject.quote(resultId),
                JSONObject.quote(lessonId),
                widgetIds.toJson(),
            )
        )

        result.await()
    }

    @JavascriptInterface
    fun requestAccountId(requestId: String) {
        scope.launchAndLogError(Dispatchers.Main) {
            // Cancellation is rethrown so the scope can cancel. Any other failure is logged and
            // becomes null, which result.toString() turns into the text null, sent as the value.
            val result = try {
                val accountId = smartIdProvider.fetchAccountId()
                JSONObject().apply { put("email", "mock"); put("name", "Teacher"); put("id", accountId) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                Timber.e(e)
                null
            }
            resolvePromise(requestId, result.toString())
        }
    }
    private var awaitJob : Job? = null

    @JavascriptInterface
    fun requestAccessToken(requestId: String) {
        // A token is sent as a JSON string literal. A failure is logged wrapped in
        // NoticeMeStaticLabAccountIdException and yields null, so resolvePromise sends an error
        // instead.
        awaitJob = scope.launchAndLogError(Dispatchers.Main) {
            val strResult = try {
                smartIdProvider.fetchAccessToken(false) {}
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                Timber.e(NoticeMeStaticLabAccountIdException(e)); null
            }
            val jsonResult = strResult?.let { JSONObject.quote(it) }
            resolvePromise(requestId, jsonResult)
        }
    }

    /**
     * Queued script posts resume only once this flag is set.
     */
    @JavascriptInterface
    fun onWebViewLoaded() {
        isWebViewLoaded.value = true
    }

    @JavascriptInterface
    fun onActivityChanged(widgetId: String, labCollaborativeActivityStateJson: String) {
        labCollaborativeStateJsonById.put(widgetId, labCollaborativeActivityStateJson)
    }

    @JavascriptInterface
    fun onActivityRestarted(annotationId: String) {
        labRestartsMutable.tryEmit(annotationId)
    }

    /**
     * An unknown or already answered resultId finds no entry and is ignored. A failure still sets
     * encounteredError.
     */
    @JavascriptInterface
    fun onLoadWebCollaborationStateComplete(resultId: String, success: Boolean, errorMessage: String) {
        if (!success) encounteredError = true
        synchronized(pendingLoadWebCollaborationStateResults) {
            pendingLoadWebCollaborationStateResults.remove(resultId)
        }?.let {
            if (success) it.complete(Unit)
            else it.completeExceptionally(RuntimeException("Failure trying to load lab collaboration state: $errorMessage"))
        }
    }

    /**
     * Builds resolvePromise(id, value, error): a value gives resolvePromise(7,"tok",null), and
     * null gives resolvePromise(7,null,"value not found"). requestId is inserted unquoted.
     */
    private fun resolvePromise(requestId: String, value: String?) {
        postJsToLoadedWebView(
            String.format(
                JS_RESOLVE_PROMISE_CALL,
                requestId,
                value,
                if (value == null) "\"value not found\"" else null
            )
        )
    }

    /**
     * With the undispatched start the wait begins at once, so on a loaded page the script is
     * evaluated before this returns.
     */
    private fun postJsToLoadedWebView(js: String) = scope.launchWithStack(start = CoroutineStart.UNDISPATCHED) {
        isWebViewLoaded.awaitTrue()
        webView.evaluateJavascript(js, null)
    }

    /**
     * Waits for the page to load, then JavascriptResultCallback resumes the continuation with the
     * script's result.
     */
    private suspend fun postJsToLoadedWebViewForResult(js: String): String {
        isWebViewLoaded.awaitTrue()
        return suspendCoroutine { continuation ->
            webView.evaluateJavascript(js, JavascriptResultCallback(continuation))
        }
    }

    /**
     * Maps each conversion type to the numeric code passed as the first convertPage argument; NONE
     * has no code.
     */
    private fun LessonPageLabConversionType.toConversionCode() =
        when (this) {
            LessonPageLabConversionType.NONE -> throw UnsupportedOperationException("No conversion type specified")
            LessonPageLabConversionType.HANDOUT_CONVERSION -> HANDOUT_CONVERSION_CODE
            LessonPageLabConversionType.WORKSPACE_CONVERSION -> WORKSPACE_CONVERSION_CODE
            LessonPageLabConversionType.WHOLE_CLASS_CONVERSION -> WHOLE_CLASS_CONVERSION_CODE
        }

    private companion object {
        const val JS_CONVERT_PAGE_CALL = "convertPage(%d, %s,%s);"
        const val HANDOUT_CONVERSION_CODE = 0
        const val WORKSPACE_CONVERSION_CODE = 1
        const val WHOLE_CLASS_CONVERSION_CODE = 2

        const val JS_RESOLVE_PROMISE_CALL = "resolvePromise(%s,%s,%s);"

        const val JS_REMOVE_FOCUS_CALL =
            "removeFocusFromAllLongActivities();"
        const val JS_STOP_ALL_SHORT_ACTIVITIES_CALL =
            "stopAllShortActivities();"

        /**
         * Bundled HTML page loaded from the app's assets.
         */
        const val STATIC_LAB_HTML_PAGE_ASSET_FILE_URL = "file:///android_asset/lab/static_lab.html"
        const val JS_LOAD_WIDGET_COLLABORATION_STATE_CALL =
            """loadWebCollaborationState(%s,%s,%s);"""
    }
}
