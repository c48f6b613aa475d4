/*
 * Wraps a CommonCommandBarManager, turning its listener callbacks into flows and plain callbacks.
 * Button clicks go to click, tool initialisation goes to initPen and tool resets go to resetPen.
 * Pen changes go to registered listeners, or wait in a per-tool cache until the first listener is
 * added. Below API 30, registration follows onResume and onPause; from API 30 on, it follows
 * top-resumed-activity changes, and the two conditions never overlap. Back presses go to the most
 * recently pushed back listener.
 */
package com.norletor.iqplayer.util.commandbar

import android.os.Build
import android.view.View
import android.widget.RemoteViews
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.norletor.bindings.whiteboard.tools.PenProperties
import com.norletor.boardtoolid.ToolID
import com.norletor.boardtoolid.ToolType
import com.norletor.commoncommandbar.CommonCommandBarManager
import com.norletor.commoncommandbar.ICommonCommandBarListener
import com.norletor.commoncommandbar.IPenPickerListener
import com.norletor.commoncommandbar.buttons.ButtonChangeEvent
import com.norletor.commoncommandbar.buttons.ButtonInfo
import com.norletor.commoncommandbar.buttons.enums.ButtonState
import com.norletor.commoncommandbar.buttons.enums.ButtonsLockState
import com.norletor.commonplayer.util.android.ApplicationContext
import com.norletor.commonplayer.util.kotlin.mutablePublishFlow
import com.norletor.commonplayer.util.kotlin.mutableReplayFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Provides wrapper for CommonCommandBarManager and IPenPickerListener
 */
class CommandBarHelper(
    private val context: ApplicationContext,
    private val lifecycleOwner: LifecycleOwner,
    private val touchInterceptView: View
) {
    /**
     * Insertion-ordered set used as a stack: the last element is the top, and a listener can
     * appear only once.
     */
    private val backListeners = mutableSetOf<() -> Unit>()
    /**
     * Each listener here receives every pen change that arrives after it was added, and none can
     * be removed.
     */
    private val penChangeListeners = mutableListOf<(ToolID, PenProperties, Boolean) -> Unit>()

    private val _click: MutableSharedFlow<ButtonChangeEvent> = mutablePublishFlow()
    val click: Flow<ButtonChangeEvent> = _click

    private val _initPen: MutableSharedFlow<Pair<Map<ToolID, PenProperties>, Int>> = mutableReplayFlow()
    val initPen: Flow<Pair<Map<ToolID, PenProperties>, Int>> = _initPen

    private val _resetPen: MutableSharedFlow<ToolID> = mutablePublishFlow()
    val resetPen: Flow<ToolID> = _resetPen

    /**
     * Forwards each button change event from the manager into click.
     */
    private val clickForwardingListener = ICommonCommandBarListener { _click.tryEmit(it) }

    /**
     * Holds pen changes that arrived while no pen listener existed, keyed by tool. A second change
     * for the same tool replaces the first, so only the latest change per tool is replayed.
     */
    private val cachedToolDetailsList: MutableMap<ToolID, Pair<PenProperties, Boolean>> = mutableMapOf()

    private val penForwardingListener = object : IPenPickerListener {
        override fun onToolsInit(inkProperties: Map<ToolID, PenProperties>, defaultThickness: Int) {
            _initPen.tryEmit(inkProperties to defaultThickness)
        }

        override fun onToolChanged(toolId: ToolID, penProperties: PenProperties) {
            // False only for the finger tool while finger inking is off; other tools always get
            // true. commandBarManager is declared below, but this runs only when the callback
            // fires, after construction.
            val drawingEnabled = toolId.toolType != ToolType.Finger || commandBarManager.fingerInkingEnabled
            // With no listener yet, the change is cached instead of dropped. With listeners, it
            // goes to all of them and is not cached.
            if (penChangeListeners.isEmpty()) {
                cachedToolDetailsList[toolId] = Pair(penProperties, drawingEnabled)
            } else {
                penChangeListeners.forEach { it(toolId, penProperties, drawingEnabled) }
            }
        }

        override fun onToolReset(toolId: ToolID) {
            _resetPen.tryEmit(toolId)
        }
    }

    /**
     * Declared after both forwarding listeners, so they are already initialised when register
     * passes them to the manager.
     */
    private val commandBarManager = CommonCommandBarManager(context)

    init {
        lifecycleOwner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            // Below API 30, the command bar is registered on every resume and unregistered on
            // every pause.
            override fun onResume(owner: LifecycleOwner) {
                // In SDK_INT = 30 and above, removal/additon of buttons is done from top resumed activity
                if (!isMultiWindowSupportedIniQ) {
                    register()
                }
            }

            override fun onPause(owner: LifecycleOwner) {
                if (!isMultiWindowSupportedIniQ) {
                    commandBarManager.unregister()
                }
            }

        })
    }

    /**
     * Gives the manager both forwarding listeners and the touch-intercept view. It is called from
     * onResume or from onTopResumedActivityChanged, depending on the API level.
     */
    private fun register() {
        commandBarManager.register(context, clickForwardingListener, penForwardingListener, touchInterceptView)
    }

    /**
     * True from API 30 (Build.VERSION_CODES.R) upward.
     */
    private val isMultiWindowSupportedIniQ: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R

    fun onTopResumedActivityChanged(isTopResumedActivity: Boolean) {
        // For SDK_INT = 30 and above, register only while this is the top resumed activity
        if (isMultiWindowSupportedIniQ) {
            if (isTopResumedActivity) {
                register()
            } else {
                commandBarManager.unregister()
            }
        }
    }

    fun addChangePenListener(penChangeListener: (@ParameterName(name = "toolID") ToolID, @ParameterName(name = "penProperties") PenProperties, @ParameterName(name = "drawingEnabled") Boolean) -> kotlin.Unit) {
        this.penChangeListeners.add(penChangeListener)
        // Pen changes received before any listener was added were cached;
        // replay them to this listener and drop the cache
        if (cachedToolDetailsList.isNotEmpty()) {
            cachedToolDetailsList.forEach { data ->
                penChangeListener(data.key, data.value.first, data.value.second)
            }
            // Because the cache is cleared, only the first listener added gets the replay; later
            // listeners see only new changes.
            cachedToolDetailsList.clear()
        }
    }

    /**
     * Hiding and showing both go through the buttons lock state, not through per-button
     * visibility.
     */
    fun hideCommandBarButtons() {
        commandBarManager.setButtonsLock(ButtonsLockState.BUTTONS_LOCK_HIDDEN)
    }

    fun showCommandBarButtons() {
        commandBarManager.setButtonsLock(ButtonsLockState.BUTTONS_LOCK_NONE)
    }

    fun addButton(buttonId: String) {
        commandBarManager.addButton(buttonId)
    }

    fun addButton(buttonInfo: ButtonInfo) {
        commandBarManager.addButton(buttonInfo)
    }

    /**
     * Toggled maps to BUTTON_STATE_TOGGLED and untoggled maps to BUTTON_STATE_NORMAL.
     */
    fun setButtonToggled(buttonId: String, toggled: Boolean) {
        commandBarManager.setButtonState(buttonId, toButtonState(toggled))
    }

    fun setButtonEnabled(buttonId: String, enabled: Boolean) {
        commandBarManager.setButtonEnabled(buttonId, enabled)
    }

    fun setButtonRemoteViews(buttonId: String, remoteViews: RemoteViews) {
        commandBarManager.setButtonRemoteViews(buttonId, remoteViews)
    }

    private fun toButtonState(value: Boolean) = if (value) ButtonState.BUTTON_STATE_TOGGLED else ButtonState.BUTTON_STATE_NORMAL

    fun setButtonVisible(buttonId: String, visible: Boolean) {
        commandBarManager.setButtonVisibility(buttonId, visible)
    }

    /**
     * This setting also decides the drawingEnabled flag that onToolChanged reports for the finger
     * tool.
     */
    fun setFingerInking(enabled: Boolean) {
        commandBarManager.setFingerInkingEnabled(enabled)
    }

    fun getFingerInkingEnabled(): Boolean = commandBarManager.fingerInkingEnabled

    /**
     * Push a back listener on top; if it was already registered it moves to the top
     */
    fun pushBackListener(listener: () -> Unit) {
        // Removing first moves an existing listener to the top. Example: pushing A, then B, then A
        // again leaves B under A, so onBackPressed calls A.
        backListeners.remove(listener)
        backListeners.add(listener)
    }

    /**
     * Unregister a back listener
     */
    fun popBackListener(listener: () -> Unit) {
        // Removes the listener wherever it sits in the stack, not just from the top; a listener
        // that was never pushed is ignored.
        backListeners.remove(listener)
    }

    /**
     * Invokes the most recently pushed back listener
     *
     * Returns true if a listener was invoked
     */
    fun onBackPressed(): Boolean {
        // The listener stays registered after being called, so a later back press calls it again
        // unless it has been popped.
        val listener = backListeners.lastOrNull()
        if (listener != null) {
            listener()
            return true
        }
        return false
    }
}
