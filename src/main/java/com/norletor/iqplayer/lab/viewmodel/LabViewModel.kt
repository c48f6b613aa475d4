/*
 * Turns an open lab widget into the state the lab player UI shows. The lazily built labPlayerInfo
 * flow is the hub: each widget info from openLabWidget becomes a LabPlayerInfo, and most Boolean
 * flags here are mappings of it. buildLabInfo builds that info by checking connectivity, preparing
 * HTML files on ioDispatcher and parsing the activity JSON, and it reports failures through
 * labErrors. Mutable flows hold errors, popup visibility, gamification and a map of clip
 * rectangles keyed by element, and the setter methods write them. The whiteboard methods drive
 * openLabWidget together with the plain closeWhiteboardOnBack field, which the init collector
 * clears whenever the lab lesson id becomes null.
 */
package com.norletor.iqplayer.lab.viewmodel

import android.accounts.AuthenticatorException
import com.norletor.commonplayer.realtime.messaging.RealtimeMessagingSession
import com.norletor.commonplayer.smartid.domain.SmartIdProvider
import com.norletor.commonplayer.util.kotlin.launchAndLogErrorIn
import com.norletor.commonplayer.util.kotlin.shareReplayAndLogErrorIn
import com.norletor.iqplayer.files.sharedadapter.FileHelper
import com.norletor.iqplayer.lab.domain.ActivityJsonParser
import com.norletor.iqplayer.labcstate.domain.LabCollaborativeActivityRunState
import com.norletor.iqplayer.lesson.domain.LabActivityType
import com.norletor.iqplayer.util.math.SimplePoint
import com.norletor.iqplayer.util.math.SimpleRect
import com.norletor.iqplayer.util.math.size
import com.norletor.iqplayer.util.uuid.toLowerCaseString
import com.norletor.iqplayer.widget.domain.OpenLabWidget
import com.norletor.iqplayer.widget.domain.OpenLabWidgetInfo
import java.io.IOException
import java.util.UUID
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Not-ready sentinel returned on every failure in buildLabInfo; isWidgetOpen tells an open widget
 * apart by comparing against it with !=.
 */
val NO_OPEN_WIDGET = LabPlayerInfo(isReady = false)

class LabViewModel(
    private val scope: CoroutineScope,
    internal val openLabWidget: OpenLabWidget,
    internal val smartIdProvider: SmartIdProvider,
    internal val realtimeMessagingSession: suspend () -> RealtimeMessagingSession,
    private val isCsLesson: Boolean,
    private val tryGetLabCollaborativeActivityRunStateFromCache: (String) -> LabCollaborativeActivityRunState?,
    private val lessonId: String?,
    internal val labDirPath: String,
    internal val fileHelper: FileHelper,
    private val ioDispatcher: CoroutineDispatcher,
    private val activityJsonParser: ActivityJsonParser,
    private val isConnected: Flow<Boolean>,
    private val launchNetworkSettings: () -> Unit,
) {
    // Mirrors isCsLesson, the same flag that decides whether getLabPlayerInfo looks up a cached
    // run state.
    val isWebCollaborationStateEnabled = isCsLesson

    // Stores element ids that have opened visual popups needed to clip lab when minimized.
    private val _clipRect = MutableStateFlow<Map<String, SimpleRect>>(emptyMap())

    // Whether BACK closes the whiteboard instead of closing the widget
    private var closeWhiteboardOnBack = false

    // Only ever set to true, by setConvertedToWholeClass; from then on
    // isWholeClassStatusBarEnabled treats any ready lab as whole class.
    private val isConvertedToWholeClass = MutableStateFlow(false)

    // transformLatest cancels the inner flow of the previous widget when a new widget info
    // arrives, so only the latest widget's state is emitted, and distinctUntilChanged drops
    // repeated equal infos.
    val labPlayerInfo: Flow<LabPlayerInfo> by lazy {
        openLabWidget.labWidgetInfo.transformLatest { widgetInfo -> labPlayerInfoFlow(this, widgetInfo) }
            .distinctUntilChanged()
            .shareReplayAndLogErrorIn(scope)
    }

    val webCollaborationStateSessionInfo: Flow<WebCollaborationStateSessionInfo> by lazy {
        // Only widget infos with a non-null labWidget reach the session flow, and each of them
        // triggers a new session fetch.
        WebCollaborationStateSessionFlow(openLabWidget.labWidgetInfo.filter { it.labWidget != null }, this)
    }

    val supportsContributorAttribution: Flow<Boolean>
        get() = labPlayerInfo.map { it.isReady && it.isWorkspaceOrWholeClassActivity() }
    val supportsUndoRedo: Flow<Boolean>
        get() = labPlayerInfo.map { it.isReady && it.isWorkspaceActivity() }

    private val isWholeClassWhiteboardActivity: Flow<Boolean>
        get() = labPlayerInfo.map { it.isReady && it.isWholeClassActivity() }
    val isCollaborationEnabled: Flow<Boolean>
        get() = labPlayerInfo.map { it.isReady }
    val isWorkspaceActivity: Flow<Boolean>
        get() = labPlayerInfo.map { it.isReady && it.isWorkspaceActivity() }
    private val isWrappedCollaborationStatusBar = MutableStateFlow(false)

    // Gamification related data
    internal val _isGamificationEnabled = MutableStateFlow(false)
    private val isGamificationEnabled: Flow<Boolean> = _isGamificationEnabled
    // Emits only after both sources have emitted, and is true only while gamification is enabled
    // and labPlayerInfo is not the NO_OPEN_WIDGET sentinel.
    @get:JvmName("showGamificationFlow")
    val showGamification: Flow<Boolean> =
        isGamificationEnabled.combine(isWidgetOpen()) { gamificationEnabled, open -> gamificationEnabled && open }

    // Popup visibility state
    private val _isGamificationPopupVisible =
        MutableSharedFlow<Boolean>(replay = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    private val _isCollaborationPopupVisible = MutableStateFlow(false)

    // Reset to NONE when a build starts, when the widget closes and in setupNetwork, so an old
    // error does not outlive its widget.
    private val _labErrors = MutableStateFlow(LabError.NONE)
    @get:JvmName("labErrorsFlow")
    val labErrors: Flow<LabError> = _labErrors

    // Set true only by closeWhiteboard and back to false only by setLabErrorStateAndCloseWidget.
    private val _closedWhiteboard = MutableStateFlow(false)
    private val closedWhiteboard: Flow<Boolean> = _closedWhiteboard

    suspend fun getAccountId(): String? = smartIdProvider.fetchAccountId()

    suspend fun getAccessToken(): String = smartIdProvider.fetchAccessToken(true)

    init {
        // When the lab lesson id is cleared, BACK closes the widget again, so a canExit value
        // passed to openWhiteboard does not outlast its whiteboard.
        openLabWidget.labLessonId.launchAndLogErrorIn(scope) { labLessonId ->
            if (labLessonId == null) {
                closeWhiteboardOnBack = false
            }
        }
    }

    // Never throws for a failed build: an offline device or an IOException or
    // AuthenticatorException yields a CONNECTION error, while any other exception yields INTERNAL.
    // For example, an IOException during file setup sets CONNECTION and returns NO_OPEN_WIDGET.
    internal suspend fun buildLabInfo(openLabWidgetInfo: OpenLabWidgetInfo): LabPlayerInfo {
        _labErrors.value = LabError.NONE

        // Reads connectivity once, suspending until isConnected has a value.
        return if (!isConnected.first()) {
            signalConnectionError()
            NO_OPEN_WIDGET
        } else {
            try {
                // Files are prepared before the info that points at them is built, and a failure
                // here skips getLabPlayerInfo.
                setupHtmlPath(openLabWidgetInfo)
                getLabPlayerInfo(openLabWidgetInfo)
            } catch (ex: Exception) {
                when (ex) {
                    is IOException, is AuthenticatorException -> signalConnectionError()
                    else -> signalInternalError()
                }
                NO_OPEN_WIDGET
            }
        }
    }

    // Requires a non-null labWidget, parse result, pageId and widgetId; a null one throws and
    // buildLabInfo reports it as INTERNAL. A cached run state and the raw collaborative state are
    // mutually exclusive: outside a CS lesson the cache is never consulted, so runState is null
    // and collaborativeState comes from the widget.
    private fun getLabPlayerInfo(openLabWidgetInfo: OpenLabWidgetInfo): LabPlayerInfo {
        val labWidget = openLabWidgetInfo.labWidget!!

        val cachedLabCollaborativeState =
            if (isCsLesson) tryGetLabCollaborativeActivityRunStateFromCache(openLabWidgetInfo.widgetId.toString()) else null

        val activityJsonInfo = activityJsonParser.parse(labWidget.activityJson)!!
        val activityJsonRawCs = if (cachedLabCollaborativeState == null) labWidget.activityCollaborativeState else null

        return LabPlayerInfo(
            true,
            lessonId = lessonId.orEmpty(),
            pageId = openLabWidgetInfo.pageId!!.toLowerCaseString(),
            htmlPath = openLabWidgetInfo.buildHtmlPath(),
            activityJsonInfo = activityJsonInfo,
            collaborativeState = activityJsonRawCs,
            runState = cachedLabCollaborativeState,
            hostAnnotationId = openLabWidgetInfo.widgetId!!.toLowerCaseString()
        )
    }

    private fun isWidgetOpen(): Flow<Boolean> = labPlayerInfo.map { it != NO_OPEN_WIDGET }

    // Each new labPlayerInfo merges in a false value, so loading another lab hides the popup until
    // the setter shows it again.
    val isCollaborationPopupVisible: Flow<Boolean>
        get() = merge(_isCollaborationPopupVisible, labPlayerInfo.map { false })
            .shareReplayAndLogErrorIn(scope)
            .distinctUntilChanged()

    val isGamificationPopupVisible: Flow<Boolean>
        get() = merge(_isGamificationPopupVisible, labPlayerInfo.map { false })
            .shareReplayAndLogErrorIn(scope)
            .distinctUntilChanged()

    // The NO_OPEN_WIDGET sentinel is not ready, so after a failed build this also reads true.
    val isLoading: Flow<Boolean>
        get() = labPlayerInfo.map { !it.isReady }

    // Comes straight from the widget info, so it can be true before the lab info is ready.
    val isOpen: Flow<Boolean>
        get() = openLabWidget.labWidgetInfo.map { it.isOpen() }

    val isResetEnabled: Flow<Boolean>
        get() = labPlayerInfo.map { it.isReady && it.isNotLongRunningActivity() }

    // Requires all three conditions. For example, an open modal popup with a lesson id set while
    // the widget is closed gives false.
    val isVisible: Flow<Boolean>
        get() = combine(
            openLabWidget.labLessonId,
            _clipRect.map { it.isNotEmpty() },
            openLabWidget.labWidgetInfo.map { it.isOpen() }
        ) { labLessonId, hasClipRects, widgetOpen ->
            labLessonId != null && hasClipRects && widgetOpen
        }

    // Hides the stored rectangles while no lab lesson is open but keeps them, so they reappear
    // once an id is set again.
    val clipRect: Flow<Map<String, SimpleRect>>
        get() = _clipRect.combine(openLabWidget.labLessonId) { clipRects, labLessonId ->
            if (labLessonId != null) clipRects else emptyMap()
        }

    // WORKSPACE, HANDOUT and WHOLE_CLASS count as long-running, and isResetEnabled is false for
    // them.
    private fun LabPlayerInfo.isNotLongRunningActivity() = activityJsonInfo.labActivityType !in listOf(
        LabActivityType.WORKSPACE,
        LabActivityType.HANDOUT,
        LabActivityType.WHOLE_CLASS
    )

    private fun LabPlayerInfo.isWholeClassActivity() =
        activityJsonInfo.labActivityType == LabActivityType.WHOLE_CLASS

    private fun LabPlayerInfo.isWorkspaceActivity() =
        activityJsonInfo.labActivityType == LabActivityType.WORKSPACE

    internal fun LabPlayerInfo.isWorkspaceOrWholeClassActivity() =
        activityJsonInfo.labActivityType in listOf(LabActivityType.WORKSPACE, LabActivityType.WHOLE_CLASS)

    // For labDirPath "/labs", this gives "/labs/<widgetId>/index.html".
    internal fun OpenLabWidgetInfo.buildHtmlPath() = "$labDirPath/$widgetId/index.html"

    // The resource entries are read on the caller's context, and the file work runs in the
    // two-argument overload on ioDispatcher.
    private suspend fun setupHtmlPath(openLabWidgetInfo: OpenLabWidgetInfo) {
        val resources = openLabWidgetInfo.labWidget!!.resources.entries

        withContext(ioDispatcher) {
            setupHtmlPath(resources, openLabWidgetInfo)
        }
    }

    fun setConvertedToWholeClass() {
        isConvertedToWholeClass.value = true
    }

    fun updateCollaborationStatusBarSize(width: Int) {
        // A width below 700 marks the bar as wrapped. For example, 650 gives true and so a 76.0
        // clip height in setCollaborationStatusBarVisible.
        isWrappedCollaborationStatusBar.value = width < 700
    }

    // The wrapped flag is ignored in the result, but each of its changes still makes combine emit
    // again.
    val isWholeClassStatusBarEnabled: Flow<Boolean>
        get() = combine(
            labPlayerInfo,
            isConvertedToWholeClass,
            isWrappedCollaborationStatusBar
        ) { info, whole, _ ->
            (info.isReady && (info.isWholeClassActivity() || whole))
        }

    val backedOutFromWholeClassWhiteboardActivity: Flow<Boolean>
        get() {
            // closeWhiteboardOnBack is a plain field, read only when one of the two flows emits.
            // After closeWhiteboard this is true for a whole-class activity, because the field is
            // cleared before the closed flag is set.
            return isWholeClassWhiteboardActivity
                .combine(closedWhiteboard) { whiteboardActivity, closed ->
                    whiteboardActivity && closed && !closeWhiteboardOnBack
                }
        }

    fun isGamificationEnabled(): Flow<Boolean> = isGamificationEnabled

    fun getShowGamification(): Flow<Boolean> = showGamification

    val resets: Flow<Long> get() = openLabWidget.resets

    fun getLabErrors(): Flow<LabError> = labErrors

    fun signalConnectionError() {
        _labErrors.value = LabError.CONNECTION
    }

    fun setGamificationEnabled(enabled: Boolean) {
        _isGamificationEnabled.value = enabled
    }

    fun signalInternalError() {
        _labErrors.value = LabError.INTERNAL
    }

    // Same effect as reset().
    fun onReset() {
        openLabWidget.reset()
    }

    /**
     * Show/hide the Gamification popup
     */
    fun setGamificationPopupVisible(visible: Boolean) {
        // With replay 1 and DROP_OLDEST, tryEmit always succeeds and new collectors get the last
        // value. Before the first call, the popup flow's first value is the false from
        // labPlayerInfo.
        _isGamificationPopupVisible.tryEmit(visible)
    }

    fun reset() {
        openLabWidget.reset()
    }

    /**
     * Show/hide the Collaboration popup
     */
    fun setCollaborationPopupVisible(visible: Boolean, rect: SimpleRect) {
        _isCollaborationPopupVisible.value = visible

        // A visible popup whose rect size equals SimplePoint.origin has its "collab" clip removed,
        // although the popup flag stays true.
        if (visible && rect.size != SimplePoint.origin) {
            _clipRect.value += "collab" to rect
        } else {
            _clipRect.value -= "collab"
        }
    }

    /**
     * Show/hide the clip area of the whole class status bar at the top of the lab player.
     */
    fun setCollaborationStatusBarVisible(visible: Boolean) {
        if (visible) {
            // The wrapped flag is read at call time, so a later width change resizes the clip only
            // when this is called again.
            val height = if (isWrappedCollaborationStatusBar.value) 76.0 else 38.0
            _clipRect.value += "whole_class_status" to SimpleRect(SimplePoint(0.0, 0.0), SimplePoint(18600.0, height))
        } else {
            _clipRect.value -= "whole_class_status"
        }
    }

    /**
     * Show/hide a popup for the component with [id]
     */
    fun setModalPopupVisible(id: String, visible: Boolean, rect: SimpleRect) {
        if (visible) {
            // Prefixed keys keep modal entries apart from "collab" and "whole_class_status", and
            // the same id again replaces its rect.
            _clipRect.value += "modal_$id" to rect
        } else {
            _clipRect.value -= "modal_$id"
        }
    }

    fun cacheCollaborativeState(widgetId: UUID, collaborativeState: String) =
        openLabWidget.cacheCollaborativeState(widgetId, collaborativeState)

    fun updateActivityJson(widgetId: UUID, activityJson: String) =
        openLabWidget.updateActivityJson(widgetId, activityJson)

    fun openWhiteboard(labLessonId: UUID, canExit: Boolean) {
        openLabWidget.setOpenLabLessonId(labLessonId)
        // canExit decides what goBack does while this whiteboard is open.
        closeWhiteboardOnBack = canExit
    }

    fun closeWhiteboard() {
        openLabWidget.setOpenLabLessonId(null)
        // The flag is cleared before the closed flag is set, so
        // backedOutFromWholeClassWhiteboardActivity can become true.
        closeWhiteboardOnBack = false
        _closedWhiteboard.value = true
    }

    fun goBack() {
        if (closeWhiteboardOnBack) {
            closeWhiteboard()
        } else {
            setLabErrorStateAndCloseWidget()
        }
    }

    // Also clears the closed-whiteboard flag, so backedOutFromWholeClassWhiteboardActivity turns
    // false.
    fun setLabErrorStateAndCloseWidget() {
        _labErrors.value = LabError.NONE
        openLabWidget.closeWidget()
        _closedWhiteboard.value = false
    }

    fun setupNetwork() {
        // Leaves the closed-whiteboard flag as it is, unlike setLabErrorStateAndCloseWidget.
        launchNetworkSettings()
        _labErrors.value = LabError.NONE
        openLabWidget.closeWidget()
    }
}

private fun Flow<Map<*, *>>.hasEntries(): Flow<Boolean> = map({ it.mapHasEntries() })

private fun LabViewModel.notWorkspaceOrWholeClass(info: Flow<LabPlayerInfo>): Flow<Boolean> = info.map({ notWorkspaceOrWholeClass(it) })

internal fun LabViewModel.notWorkspaceOrWholeClass(labPlayerInfo: LabPlayerInfo) = !labPlayerInfo.isWorkspaceOrWholeClassActivity()

private fun LabPlayerInfo?.isOpenWidgetInfo() = this != NO_OPEN_WIDGET

internal fun Map<*, *>.mapHasEntries() = isNotEmpty()
