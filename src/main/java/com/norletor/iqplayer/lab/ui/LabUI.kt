/*
 * Runs a lab activity page inside a WebView and connects it to the lab view model in both
 * directions. View model flows become JavaScript calls such as show/hide, mute and reset, and a
 * ready labPlayerInfo loads the activity's local HTML file. The class also registers itself as the
 * page's JavaScript interface. Through it the page reads state, captured at each start in
 * lastStartedLabPlayerInfo, labActivityType and labActivityRunState, and reports events. Interface
 * methods are called off the UI thread, so most of them post their view model calls to
 * binding.root.
 */
package com.norletor.iqplayer.lab.ui

import android.graphics.Rect
import android.webkit.WebView
import com.norletor.iqplayer.util.math.SimpleRect
import android.net.Uri
import android.webkit.JavascriptInterface
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.norletor.commonplayer.ui.LateBindingLifecycleUI
import com.norletor.commonplayer.util.kotlin.launchWithStack
import com.norletor.commonplayer.view.setVisibleOrGone
import com.norletor.iqplayer.App
import com.norletor.iqplayer.analytics.domain.Analytics
import com.norletor.iqplayer.databinding.LabWidgetViewBinding
import com.norletor.iqplayer.lab.viewmodel.LabViewModel
import com.norletor.iqplayer.lab.viewmodel.NO_OPEN_WIDGET
import com.norletor.iqplayer.lab.viewmodel.WebCollaborationStateSessionInfo
import com.norletor.iqplayer.labcstate.domain.LabCollaborativeActivityRunState
import com.norletor.iqplayer.lesson.domain.LabActivityType
import com.norletor.iqplayer.staticlab.glue.StaticLabBridge
import com.norletor.iqplayer.util.commandbar.CommandBarHelper
import com.norletor.iqplayer.util.javascript.postJsToWebView
import com.norletor.iqplayer.util.json.escapeJsonString
import com.norletor.iqplayer.util.json.moshiReflection
import java.io.File
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener
import timber.log.Timber

private const val RESET_JS = "resetPlayer();"
private const val MUTE_JS = "mute();"
private const val UNMUTE_JS = "unmute();"
private const val PAUSE_JS = "pauseCollaborativeActivity();"
private const val STOP_JS = "forceStopCollaborativeActivity();"
private const val IS_GAMIFICATION_SUPPORTED_JS = "isGamificationSupported();"
private const val SHOW_GAMIFICATION_JS = "showGamification();"
private const val HIDE_GAMIFICATION_JS = "hideGamification();"
private const val SHOW_COLLABORATION_JS = "showCollaboration();"
private const val HIDE_COLLABORATION_JS = "hideCollaboration();"
private const val RESOLVE_PROMISE_FORMAT_JS = "resolvePromise(%s,%s,%s);"

/**
 * Each edge is truncated toward zero by toInt. For example, 10.7 becomes 10 and -0.5 becomes 0.
 */
private fun SimpleRect.toRect(): Rect {
    return Rect(
        this.left.toInt(),
        this.top.toInt(),
        this.right.toInt(),
        this.bottom.toInt()
    )
}

/**
 * Keeps the page silent while the lab view is hidden, and lets it play sound again once it is
 * shown.
 */
private fun WebView.enableSoundWhenVisible(isVisible: Boolean) {
    if(isVisible)
        evaluateJavascript(UNMUTE_JS, null)
    else
        evaluateJavascript(MUTE_JS, null)
}

class LabUI(
    lifecycleOwner: LifecycleOwner,
    boardSubdomain: String,
    private val binding: LabWidgetViewBinding,
    private val commandBarHelper: CommandBarHelper,
    private val analyticsTracker: Analytics
) : LateBindingLifecycleUI<LabUI.ViewModelFacade>(lifecycleOwner), DefaultLifecycleObserver {
    private val boardSettings = App.boardSettings
    private val labWebView = binding.labWebView
    private val json = Json.Default

    /**
     * To typify the LAB Activities, use [labActivityType]
     */
    private var lastStartedLabPlayerInfo = NO_OPEN_WIDGET
    /**
     * Kept as one stored instance so that setupBack can pop the same listener it pushed.
     */
    private val backListener = {
        viewModel.lab.goBack()
        Unit
    }

    /**
     * Serializes the cached session info for getWebSessionInfo.
     */
    private val moshiSessionInfoAdapter = moshiReflection.adapter(
        WebCollaborationStateSessionInfo::class.java
    )
    private val hostSubdomain = boardSubdomain

    /**
     * The getter is exposed to the page. The value is assigned only when an activity starts, so
     * reading it before the first start throws UninitializedPropertyAccessException.
     */
    @get:JavascriptInterface
    lateinit var serviceRegion: String

    /**
     * Stays null until the first ready activity starts. While it is null, pauseCollaboration only
     * logs and getShouldCallStart returns false.
     */
    private var labActivityType: LabActivityType? = null
    /**
     * Null means the activity has never been started before, as neverStartedBefore checks. It
     * starts from the player info and is then overwritten by every state report from the page.
     */
    private var labActivityRunState: LabCollaborativeActivityRunState? = null
    private val toolLocation = "Left" // always.
    private var webCollaborationStateSessionInfo: WebCollaborationStateSessionInfo? = null
    /**
     * Set only when a RESPONSE_2 activity in REVIEW is force-stopped on close. While it is true,
     * onCollaborativeStateChanged drops every report, until a new start or onActivityTypeChanged
     * clears it.
     */
    private var ignoreStateChangeFromResponse2ForceStop: Boolean = false

    data class ViewModelFacade(
        val lab: LabViewModel,
        val staticLabBridge: StaticLabBridge,
    )

    /**
     * Each setup step only subscribes to flows or sets up the WebView, so none of them depends on
     * another having run first.
     */
    override fun bind(s: CoroutineScope, vm: ViewModelFacade) {
        super.bind(s, vm)

        setupWebView()
        setupGamificationPopup()
        setupWholeClassStatusBar()
        setupReset()
        setupBack()
    }

    /**
     * Lifecycle callbacks mute the page while the owner is paused and unmute it on resume.
     */
    override fun onResume(owner: LifecycleOwner) {
        labWebView.evaluateJavascript("unmute();", null)
    }

    override fun onPause(owner: LifecycleOwner) {
        labWebView.evaluateJavascript("mute();", null)
    }

    private fun setupWebView() {
        bind(viewModel.lab.clipRect) {
            Timber.d("Applying new clipping: %s", it)
            // Every viewport in the clip map is converted to an integer Rect, and the whole list
            // replaces the root's clips.
            binding.root.setClips(it.values.map { viewPort -> viewPort.toRect() })
        }

        labWebView.webViewClient = LabUiWebViewClient()
        // Scripts and DOM storage are on because the page is a script-driven activity loaded from
        // a local file. Cross-origin access from file URLs stays off.
        with(labWebView.settings) {
            javaScriptEnabled = true
            domStorageEnabled = true
            allowUniversalAccessFromFileURLs = false
            allowFileAccessFromFileURLs = false
            mediaPlaybackRequiresUserGesture = false
            allowContentAccess = true
            allowFileAccess = true
        }
        labWebView.webChromeClient = LabUiWebChromeClient()
        bind(viewModel.lab.isVisible) {
            binding.root.setVisibleOrGone(it)
            labWebView.enableSoundWhenVisible(it)
        }
        // Hides the WebView while loading, so the page is not shown half-rendered.
        bind(viewModel.lab.isLoading) {
            labWebView.setVisibleOrGone(!it)
        }
        bind(viewModel.lab.webCollaborationStateSessionInfo) {
            webCollaborationStateSessionInfo = it
        }

        // distinctUntilChanged keeps a repeated equal player info from reloading the page. Closing
        // only counts when a ready activity was started before. After a close,
        // lastStartedLabPlayerInfo keeps the old value, and the interface getters go on returning
        // it.
        bind(viewModel.lab.labPlayerInfo.distinctUntilChanged()) {
            when {
                it == NO_OPEN_WIDGET && lastStartedLabPlayerInfo.isReady -> {
                    if (lastStartedLabPlayerInfo.activityJsonInfo.isLabCActivity) {
                        pauseCollaboration()
                    } else {
                        Timber.d("closing non-lab-c activity")
                        labWebView.evaluateJavascript("mute();", null)
                    }
                    labActivityType?.let { type -> analyticsTracker.trackLabActivityStopped(type.value) }
                }

                // Player infos that are not ready are ignored. This includes NO_OPEN_WIDGET when
                // nothing ready was started before.
                !it.isReady -> {
                    // no-op
                }

                else -> {
                    // The state is captured before loadUrl, so interface calls the page makes
                    // while loading see the new activity. Clearing the ignore flag lets state
                    // reports from this activity through.
                    labActivityRunState = it.runState
                    lastStartedLabPlayerInfo = it
                    labActivityType = lastStartedLabPlayerInfo.activityJsonInfo.labActivityType
                    ignoreStateChangeFromResponse2ForceStop = false

                    Timber.d("starting %s activity", labActivityType)
                    labActivityType?.let { type ->
                        analyticsTracker.trackLabActivityStarted(type.value)
                    }
                    // The region is set before loading, so the page can read serviceRegion during
                    // startup.
                    serviceRegion = boardSettings.fetchRegion()
                    val labUrl = Uri.fromFile(File(lastStartedLabPlayerInfo.htmlPath))
                    labWebView.loadUrl(labUrl.toString())
                }
            }
        }

        // The object becomes reachable from the page under the name "NB" on the next page load,
        // which is why it is also registered again when the page is reloaded in
        // onActivityTypeChanged.
        labWebView.addJavascriptInterface(this, "NB")
    }

    /**
     * On this method we will trigger pause event for collaborative activity before closing of the Lab player
     */
    private fun pauseCollaboration() {
        // Decides what the page does on close, based on type and last known run state. For
        // example, RESPONSE_2 in STARTED is paused, RESPONSE_2 in REVIEW is force-stopped, and
        // RESPONSE_2 in PAUSED is left as it is.
        when (labActivityType) {
            LabActivityType.RESPONSE_2 -> {
                when (labActivityRunState) {
                    LabCollaborativeActivityRunState.STARTED -> {
                        Timber.d("pausing %s activity", labActivityType)
                        labWebView.evaluateJavascript("pauseCollaborativeActivity();", null)
                    }

                    // Force-stop while ignoring the resulting state change, so the cached state stays as it is
                    LabCollaborativeActivityRunState.REVIEW -> {
                        Timber.d(
                            "stopping %s activity, but leaving cache in the %s state",
                            labActivityType,
                            labActivityRunState
                        )
                        // The flag must be set before the script runs, so the state report caused
                        // by the force-stop is dropped and REVIEW stays cached.
                        ignoreStateChangeFromResponse2ForceStop = true
                        labWebView.evaluateJavascript("forceStopCollaborativeActivity();", null)
                    }

                    else ->
                        Timber.d(
                            "leaving %s activity in the %s state",
                            labActivityType,
                            labActivityRunState,
                        )
                }
            }

            LabActivityType.SHOUT_IT_OUT -> {
                if (labActivityRunState == LabCollaborativeActivityRunState.STARTED) {
                    Timber.d("pausing %s activity", labActivityType)
                    labWebView.evaluateJavascript("pauseCollaborativeActivity();", null)
                } else {
                    Timber.d(
                        "leaving %s activity in the %s state",
                        labActivityType,
                        labActivityRunState,
                    )
                }
            }

            // Quiz activities are force-stopped whatever their run state.
            LabActivityType.MONSTER_QUIZ,
            LabActivityType.TEAM_QUIZ_PRO -> {
                Timber.d("stopping %s", labActivityType)
                labWebView.evaluateJavascript("forceStopCollaborativeActivity();", null)
            }

            LabActivityType.WORKSPACE,
            LabActivityType.HANDOUT,
            LabActivityType.WHOLE_CLASS -> Timber.d(
                "a %s activity cannot be paused, ignoring",
                labActivityType,
            )

            // These types keep running, so they are muted to stop them making sound after the
            // close.
            LabActivityType.SUPER_SORT,
            LabActivityType.MATCH_EM_UP,
            LabActivityType.RANK_ORDER -> {
                Timber.d("a %s activity cannot be paused, ignoring and muting", labActivityType)
                labWebView.evaluateJavascript("mute();", null)
            }

            else -> Timber.d("$labActivityType is not a LAB-C activity, ignoring")
        }
    }

    /**
     * Called by LabToolbarUI when its collaboration button is clicked. The page then reports the
     * new visibility back through onCollaborationVisibilityChanged.
     */
    fun setupCollaborationPopupVisibility(visible: Boolean) {
        labWebView.evaluateJavascript(
            if (visible) "showCollaboration();" else "hideCollaboration();",
            null
        )
    }

    private fun setupGamificationPopup() {
        bind(viewModel.lab.isGamificationPopupVisible) {
            if (it) {
                labWebView.evaluateJavascript("showGamification();", null)
            } else {
                labWebView.evaluateJavascript("hideGamification();", null)
            }
        }
    }

    private fun setupWholeClassStatusBar() {
        // The view model's enabled flag is fed back into the view model as the status bar's
        // visibility.
        bind(viewModel.lab.isWholeClassStatusBarEnabled) {
            viewModel.lab.setCollaborationStatusBarVisible(it)
        }
    }

    private fun setupReset() {
        // Each emission of resets reloads the player state in the page. The emitted value itself
        // is unused.
        bind(viewModel.lab.resets) {
            labWebView.evaluateJavascript("resetPlayer();", null)
        }
    }

    private fun setupBack() {
        // The back listener is active only while the lab is open, so a back press calls lab.goBack
        // only then.
        bind(viewModel.lab.isOpen) { isOpen ->
            if (isOpen) {
                commandBarHelper.pushBackListener(backListener)
            } else {
                commandBarHelper.popBackListener(backListener)
            }
        }
        // The widget is closed with an error only when both flags are true. For example, a
        // backed-out flag while the lab is closed does nothing.
        bind(
            combine(
                viewModel.lab.isOpen,
                viewModel.lab.backedOutFromWholeClassWhiteboardActivity
            ) { isOpen, backedOut -> isOpen && backedOut }
        ) { didWholeClassBackout ->
            if (didWholeClassBackout) {
                viewModel.lab.setLabErrorStateAndCloseWidget()
            }
        }

        // A restart affects this widget only if it names the host annotation of the last started
        // activity. Errors are logged, while cancellation is rethrown so the coroutine can still
        // be cancelled.
        bind(viewModel.staticLabBridge.labRestarts) {
            try {
                if (it == lastStartedLabPlayerInfo.hostAnnotationId) {
                    viewModel.lab.closeWhiteboard()
                }
            } catch (cex: CancellationException) {
                throw cex
            } catch (t: Throwable) {
                Timber.e(t)
            }
        }
    }

    //region INTERFACE METHODS
    @JavascriptInterface
    @Throws(JSONException::class)
    fun getProperty(property: String): String? =
        when (property) {
            "com.norletor.lab:activityJSON" ->
                JSONTokener(lastStartedLabPlayerInfo.activityJsonInfo.rawJson).nextValue().toString().escapeJsonString()
            else -> null
        }

    @JavascriptInterface
    fun requestAccountId(requestId: String) {
        // Runs on Main, and the page is answered asynchronously through resolvePromise, using the
        // request id it supplied.
        scope.launchWithStack(Dispatchers.Main) {
            val accountId = viewModel.lab.getAccountId()

            val jsonValue = JSONObject().apply {
                put("email", "mock")
                put("name", "Teacher")
                put("id", accountId)
            }.toString()

            resolvePromise(requestId, jsonValue)
        }
    }

    @JavascriptInterface
    fun requestAccessToken(requestId: String) {
        scope.launchWithStack(Dispatchers.Main) {
            val accessToken = viewModel.lab.getAccessToken()
            // The token is wrapped in double quotes so that it reaches the page as a JSON string
            // value.
            resolvePromise(requestId, "\"$accessToken\"")
        }
    }

    /**
     * Builds a resolvePromise call from the promise id and data. When data is present, the error
     * argument is formatted as null.
     */
    private fun resolvePromise(promiseId: String, dataJson: String?) {
        String.format(
            "resolvePromise(%s,%s,%s);",
            promiseId,
            dataJson,
            if (dataJson == null) "value not found" else null
        ).postJsToWebView(labWebView)

    }

    @JavascriptInterface
    fun getWebSessionInfo() = moshiSessionInfoAdapter.toJson(webCollaborationStateSessionInfo)

    @JavascriptInterface
    fun getWebCollaborationStateEnabled() = viewModel.lab.isWebCollaborationStateEnabled

    @JavascriptInterface
    fun getLessonId() = lastStartedLabPlayerInfo.lessonId

    @JavascriptInterface
    fun getPageId() = lastStartedLabPlayerInfo.pageId

    /**
     * Returns the cached collaborative state, unless web collaboration state is enabled or the
     * activity's run state does not allow restoring it.
     */
    @JavascriptInterface
    fun getCollaborativeState(): String? =
        lastStartedLabPlayerInfo.takeUnless { getWebCollaborationStateEnabled() }?.run {
            // runState here is the run state held in lastStartedLabPlayerInfo, not the
            // labActivityRunState field. For example, RESPONSE_2 in PAUSED returns the cached
            // state, RESPONSE_2 in STARTED returns null, quiz types always return null, and other
            // types always return the cached state.
            collaborativeState.takeIf {
                when (labActivityType) {
                    LabActivityType.RESPONSE_2 -> runState in setOf(
                        LabCollaborativeActivityRunState.REVIEW, LabCollaborativeActivityRunState.PAUSED
                    )

                    LabActivityType.SHOUT_IT_OUT -> runState in setOf(
                        LabCollaborativeActivityRunState.PAUSED,
                        LabCollaborativeActivityRunState.STOPPED
                    )

                    LabActivityType.MONSTER_QUIZ,
                    LabActivityType.TEAM_QUIZ_PRO -> false
                    else -> true
                }
            }
        }

    @JavascriptInterface
    fun getShouldCallStart(): Boolean {
        // Uses the live labActivityRunState field. For example, SHOUT_IT_OUT in PAUSED gives true,
        // in STARTED gives false, quizzes always give true, and unknown or null types give false.
        return when (labActivityType) {
            LabActivityType.RESPONSE_2,
            LabActivityType.SHOUT_IT_OUT -> neverStartedBeforeOrPaused()

            LabActivityType.MONSTER_QUIZ,
            LabActivityType.TEAM_QUIZ_PRO -> true

            LabActivityType.WORKSPACE,
            LabActivityType.HANDOUT,
            LabActivityType.WHOLE_CLASS -> neverStartedBefore()

            else -> false
        }
    }

    /**
     * A null run state is treated as never having been started.
     */
    private fun neverStartedBefore() = labActivityRunState == null

    private fun neverStartedBeforeOrPaused() =
        neverStartedBefore() || labActivityRunState == LabCollaborativeActivityRunState.PAUSED

    @JavascriptInterface
    fun isLabCActivity() = lastStartedLabPlayerInfo.activityJsonInfo.isLabCActivity

    @JavascriptInterface
    fun getHostSubdomain(): String = hostSubdomain

    @JavascriptInterface
    fun getClasslabRootUrl(): String = boardSettings.staticLabUrlHelper.fetchStaticLabUrl()

    @JavascriptInterface
    fun getToolLocation() = toolLocation

    @JavascriptInterface
    fun getHostAnnotationId(): String = lastStartedLabPlayerInfo.hostAnnotationId

    @JavascriptInterface
    fun showError(error: String) {
        Timber.e("LAB javascript error: %s", error)
        // The error is handled on the UI thread. Only the exact string "Connection" counts as a
        // connection error, and every other value counts as an internal error.
        binding.root.post {
            if (error == "Connection") {
                viewModel.lab.signalConnectionError()
            } else {
                viewModel.lab.signalInternalError()
            }
        }
    }

    @JavascriptInterface
    fun onResetButtonClicked() {
        binding.root.post {
            viewModel.lab.onReset()
        }
    }

    @JavascriptInterface
    fun onGamificationVisibilityChanged(visibility: Boolean) {
        binding.root.post {
            viewModel.lab.setGamificationPopupVisible(visibility)
        }
    }

    @JavascriptInterface
    fun onIsGamificationSupported(supported: Boolean) {
        viewModel.lab.setGamificationEnabled(supported)
    }

    /**
     * Sent whenever the collaboration popup changes its visibility or bounds.
     *
     * @param visibility true if the bounds are currently shown
     * @param left       left edge of the bounds
     * @param top        top edge of the bounds
     * @param right      right edge of the bounds
     * @param bottom     bottom edge of the bounds
     */
    @JavascriptInterface
    fun onCollaborationVisibilityChanged(
        visibility: Boolean,
        left: Double,
        top: Double,
        right: Double,
        bottom: Double
    ) {
        // The raw Double bounds are wrapped in a SimpleRect on the UI thread. They are truncated
        // to integer Rects only when the clip map is applied.
        Timber.d("onCollaborationVisibilityChanged $visibility, $left $top $right $bottom")
        binding.root.post {
            viewModel.lab.setCollaborationPopupVisible(
                visibility,
                SimpleRect(left, top, right, bottom)
            )
        }
    }

    /**
     * This method is called whenever a modal dialog is opened or closed. The id identifies which
     * modal was changed.
     *
     * @param id         The id of the modal.
     * @param visibility Whether it is now visible.
     * @param left       left edge of the bounds
     * @param top        top edge of the bounds
     * @param right      right edge of the bounds
     * @param bottom     bottom edge of the bounds
     */
    @JavascriptInterface
    fun onModalVisibilityChanged(
        id: String,
        visibility: Boolean,
        left: Double,
        top: Double,
        right: Double,
        bottom: Double
    ) {
        Timber.d("onModalVisibilityChanged $id, $visibility, $left $top $right $bottom")
        // The modal id is passed through, so the view model can track each modal's visibility and
        // bounds separately.
        binding.root.post {
            viewModel.lab.setModalPopupVisible(id, visibility, SimpleRect(left, top, right, bottom))
        }
    }

    /**
     * Opens the whiteboard identified by `lppId`; `canExit` is passed on to the view model.
     *
     * @param lppId the id of the whiteboard to open
     * @param name  the name of the activity
     */
    @JavascriptInterface
    fun onWhiteboardOpened(lppId: String, name: String, canExit: Boolean) {
        Timber.d("onWhiteboardOpened $lppId, $name, $canExit")
        binding.root.post {
            // lppId must be a UUID string. Otherwise UUID.fromString throws
            // IllegalArgumentException inside the posted block.
            viewModel.lab.openWhiteboard(UUID.fromString(lppId), canExit)
        }
    }

    /**
     * Caches the passed string as the collaborative state of the current host annotation.
     */
    @JavascriptInterface
    fun onCollaborativeStateChanged(labCollaborativeStateJson: String) {

        // Drops reports while a force-stop of a RESPONSE_2 activity in REVIEW is in progress.
        if (ignoreStateChangeFromResponse2ForceStop) {
            return
        }

        // Invalid JSON, or JSON whose top level is not an object, throws here, before any state
        // changes.
        val jsonObject = json.parseToJsonElement(labCollaborativeStateJson).jsonObject
        // The run state becomes null if the report has no activity.state or an unknown state name.
        labActivityRunState = jsonObject.getActivityRunState()

        // A stopped Response 2 activity is cached in the REVIEW state
        val updatedLabCState = when {
            // For example, a RESPONSE_2 report with state STOPPED sets the field to REVIEW and
            // rewrites the JSON's state to REVIEW. Reports for other types are cached unchanged.
            isStoppedResponse2Activity() -> {
                labActivityRunState = LabCollaborativeActivityRunState.REVIEW
                jsonObject.replaceActivityRunState().toString()
            }

            else -> labCollaborativeStateJson
        }

        Timber.d("onCollaborativeStateChanged, current: %s", labActivityRunState)
        // The cache is keyed by the host annotation of the last started activity.
        binding.root.post {
            viewModel.lab.cacheCollaborativeState(
                UUID.fromString(lastStartedLabPlayerInfo.hostAnnotationId),
                updatedLabCState
            )
        }
    }

    /**
     * Reads activity.state and maps it by enum name. A missing value gives null, and an unknown
     * name throws in valueOf, is logged, and also gives null.
     */
    private fun JsonObject.getActivityRunState(): LabCollaborativeActivityRunState? {
        var result: LabCollaborativeActivityRunState? = null
        try {
            result = this["activity"]?.jsonObject?.get("state")?.jsonPrimitive?.contentOrNull?.let {
                LabCollaborativeActivityRunState.valueOf(it)
            }

        } catch (cex: CancellationException) {
            throw cex
        } catch (t: Throwable) {
            Timber.e(t)
        }
        return result
    }

    /**
     * Updates the activity type.
     */
    @JavascriptInterface
    fun onActivityTypeChanged(activityJson: String) {

        // Converts the running activity to whole-class. The new JSON is stored in the view model,
        // the local player info gets the raw JSON and template "wholeclass", the run state is
        // reset, and the page is reloaded.
        viewModel.lab.updateActivityJson(
            UUID.fromString(lastStartedLabPlayerInfo.hostAnnotationId),
            activityJson
        )
        viewModel.lab.setConvertedToWholeClass()
        val activityJsonInfo = lastStartedLabPlayerInfo.activityJsonInfo.run {
            copy(
                rawJson = activityJson,
                templateType = "wholeclass"
            )
        }
        lastStartedLabPlayerInfo = lastStartedLabPlayerInfo.copy(activityJsonInfo = activityJsonInfo)

        labActivityRunState = lastStartedLabPlayerInfo.runState
        labActivityType = lastStartedLabPlayerInfo.activityJsonInfo.labActivityType
        ignoreStateChangeFromResponse2ForceStop = false

        Timber.d("starting %s activity", labActivityType)
        labActivityType?.let { type ->
            analyticsTracker.trackLabActivityStarted(type.value)
        }
        // loadUrl and addJavascriptInterface are WebView calls and must run on the UI thread. This
        // method is called from the page's bridge thread, so they are posted.
        binding.root.post {
            labWebView.loadUrl(
                Uri.fromFile(
                    File(
                        lastStartedLabPlayerInfo.htmlPath
                    )
                ).toString()
            )
            labWebView.addJavascriptInterface(this, "NB")
        }
    }

    @JavascriptInterface
    fun onActivityVersionUpdated(activityVersionJson: String) {
        // Copies the activityVersion field from the given JSON into the stored raw JSON. For
        // example, {"a":1} with {"activityVersion":3} gives {"a":1,"activityVersion":3}. A missing
        // field throws NoSuchElementException.
        val updatedJson = json.parseToJsonElement(lastStartedLabPlayerInfo.activityJsonInfo.rawJson)
            .jsonObject
            .addActivityVersion(activityVersionJson)
            .toString()

        viewModel.lab.updateActivityJson(
            UUID.fromString(lastStartedLabPlayerInfo.hostAnnotationId),
            updatedJson
        )

        val activityJsonInfo = lastStartedLabPlayerInfo.activityJsonInfo.run {
            copy(rawJson = updatedJson)
        }
        lastStartedLabPlayerInfo = lastStartedLabPlayerInfo.copy(activityJsonInfo = activityJsonInfo)

        // Resets the field to the run state held in the player info, not to the last state the
        // page reported.
        labActivityRunState = lastStartedLabPlayerInfo.runState

        Timber.d("updated version of %s activity", labActivityType)
    }
    //endregion

    private fun JsonObject.replaceActivityRunState() =
        JsonObject(
            this + ("activity" to getValue("activity").jsonObject.replaceState())
        )

    /**
     * Map plus a pair replaces that key and keeps the others. So only activity.state changes to
     * REVIEW, and sibling fields stay as they are.
     */
    private fun JsonObject.replaceState() =
        JsonObject(
            this + ("state" to JsonPrimitive("REVIEW"))
        )

    /**
     * True only for a RESPONSE_2 activity whose latest report says STOPPED.
     */
    private fun isStoppedResponse2Activity(): Boolean {
        return labActivityRunState == LabCollaborativeActivityRunState.STOPPED &&
                labActivityType == LabActivityType.RESPONSE_2
    }

    /**
     * Any existing activityVersion key is replaced, and all other keys are kept.
     */
    private fun JsonObject.addActivityVersion(activityVersionJson: String) =
        JsonObject(
            this + ("activityVersion" to json.parseToJsonElement(activityVersionJson).jsonObject.getValue("activityVersion"))
        )
}
