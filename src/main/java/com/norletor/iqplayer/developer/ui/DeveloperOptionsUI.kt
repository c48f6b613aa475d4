/*
 * Builds a hidden developer panel that the command bar reveals. At construction it registers a
 * developer options button and wires the panel's controls to crash generators, error-injection
 * flags, Wi-Fi, web view visibility, widget overlays and static lab settings. bind then supplies
 * the coroutine scope and view model, attaches the SMART ID controls, and adds two listeners on
 * the command bar click stream: one toggles the panel and one counts clicks on the empty bar. The
 * top-level areDeveloperOptionsEnabled flag is the shared state: the empty-bar counter flips it,
 * and it decides whether the command bar shows the developer button.
 */
package com.norletor.iqplayer.developer.ui

import android.content.Context
import android.graphics.BitmapFactory
import android.net.wifi.WifiManager
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import androidx.lifecycle.LifecycleOwner
import com.norletor.bindings.cwbdocument.CwbAnnotationRecordHandle
import com.norletor.bindings.cwbdocument.RecordVersion
import com.norletor.bindings.whiteboard.WhiteboardFactory
import com.norletor.commoncommandbar.buttons.ButtonChangeEvent
import com.norletor.commoncommandbar.buttons.ButtonInfo
import com.norletor.commoncommandbar.buttons.enums.ButtonRegion
import com.norletor.commonplayer.authwmbsdk.WmbErrorInjection
import com.norletor.commonplayer.developer.ErrorInjection
import com.norletor.commonplayer.smartid.SmartIdErrorInjection
import com.norletor.commonplayer.ui.LateBindingLifecycleUI
import com.norletor.commonplayer.util.kotlin.launchWithStack
import com.norletor.commonplayer.view.toVisibleOrGone
import com.norletor.iqplayer.App
import com.norletor.iqplayer.databinding.WhiteboardActivityBinding
import com.norletor.iqplayer.developer.viewmodel.DeveloperOptionsViewModel
import com.norletor.iqplayer.lesson.domain.BytesLessonResource
import com.norletor.iqplayer.lesson.domain.CsIdLessonResource
import com.norletor.iqplayer.staticlab.glue.StaticLabInstance
import com.norletor.iqplayer.util.commandbar.CommandBarHelper
import java.util.UUID
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

private const val DEV_BUTTON_ID = "developer_options"
private const val REQUIRED_CLICK_COUNT = 7

/**
 * Top-level, so its value lasts for the whole process and is seen by every DeveloperOptionsUI; a
 * new instance shows or hides the button according to whatever the last seven-click toggle left.
 */
var areDeveloperOptionsEnabled: Boolean = false

class DeveloperOptionsUI(
    lifecycleOwner: LifecycleOwner,
    activityBinding: WhiteboardActivityBinding,
    private val commandBarHelper: CommandBarHelper
) : LateBindingLifecycleUI<DeveloperOptionsViewModel>(lifecycleOwner) {

    /**
     * Counts consecutive clicks with the empty-bar id; any other button click resets it to 0, and
     * reaching 7 resets it and flips the developer flag.
     */
    private var emptyBarClickCount = 0
    private val binding = activityBinding.developerOptionsView
    private val widgetsHitPathView = activityBinding.widgetsHitPathView
    /**
     * Hidden by zoom on and shown by zoom off; it also receives the JavaScript calls from the
     * touch-trail and grid toggles.
     */
    private val widgetsWebView = activityBinding.widgetsWebView
    private val rootView = binding.root
    /**
     * Context of the panel's root view, used for the Wi-Fi system service and for setting up the
     * static lab bridge.
     */
    private val context = rootView.context

    private val managedCrashButton = binding.developerOptionsManagedCrashButton
    private val nativeCrashButton = binding.developerOptionsNativeCrashButton
    private val nonFatalButton = binding.developerOptionsNonFatalButton
    private val wifiOn = binding.developerOptionsWifiOn
    private val wifiOff = binding.developerOptionsWifiOff
    private val zoomOn = binding.developerOptionsZoomOn
    private val zoomOff = binding.developerOptionsZoomOff
    private val widgetsHitpathToggle = binding.developerOptionsWidgetsHitpathToggle
    private val widgetsTouchTrailToggle = binding.developerOptionsWidgetsTouchTrailToggle
    private val widgetsGridToggle = binding.developerOptionsWidgetsGridToggle
    private val logSmartId = binding.developerOptionsLogSmartId
    private val smartIdDownloadImage = binding.developerOptionsSmartIdDownloadImage
    private val smartIdDownloadCsid = binding.developerOptionsSmartIdDownloadCsid
    private val labSubdomain = binding.developerOptionsStaticLabSubdomain
    private val labSubdomainButton = binding.developerOptionsSetStaticLabSubdomain

    /**
     * Both come from App; the lab button writes the subdomain into developerSettings, while the
     * SMART ID controls and the lab bridge use smartIdProvider.
     */
    private val developerSettings = App.developerSettings
    private val smartIdProvider = App.smartIdProvider

    /**
     * Only click listeners and the command bar button are set up here; handlers that launch
     * coroutines read scope and viewModel when clicked, not during construction.
     */
    init {
        initDeveloperOptionsButton()
        initDebugCrashing()
        initErrorInjection()
        initWifi()
        initZoom()
        initWidgets()
        initLab()
    }

    override fun bind(s: CoroutineScope, vm: DeveloperOptionsViewModel) {
        super.bind(s, vm)

        // SMART ID listeners are attached here rather than in init, unlike the other controls;
        // their click handlers launch on scope and use viewModel.
        bindSmartId()

        // Any click on a button other than the developer one hides the panel, including a click
        // with the empty-bar id; a click on the developer button flips the panel between visible
        // and gone.
        bind(commandBarHelper.click) { event ->
            if (event.buttonId != DEVELOPER_OPTIONS_BUTTON_ID) {
                rootView.setVisibility(View.GONE)
            } else {
                toggleVisibility(rootView)
            }
        }

        // This second binding on the same click stream updates the count before the threshold
        // check, so the seventh empty-bar click is acted on in the same event. Example: six
        // empty-bar clicks leave the count at 6; the seventh makes it 7, and the check resets it
        // to 0 and flips the flag.
        bind(commandBarHelper.click) { event ->
            updateEmptyBarClickCount(event)
            updateDebuggingEnabledBasedOnEmptyBarClickCount()
        }
    }

    private fun initDeveloperOptionsButton() {
        val developerOptionsButton = ButtonInfo.ButtonInfoBuilder(DEVELOPER_OPTIONS_BUTTON_ID)
            .withRegion(ButtonRegion.BUTTON_REGION_MIDDLE)
            .withImage(com.norletor.iqplayer.R.drawable.developer_options_icon)
            .withColorFilterEnabled(false)
            .build()
        // Registers the button in the middle region without a colour filter; it starts hidden
        // unless the shared flag is already true.
        commandBarHelper.addButton(developerOptionsButton)
        commandBarHelper.setButtonVisible(DEVELOPER_OPTIONS_BUTTON_ID, areDeveloperOptionsEnabled)
    }

    // Seven consecutive clicks on the empty command bar toggle the developer options button.
    private fun updateDebuggingEnabledBasedOnEmptyBarClickCount() {
        if (emptyBarClickCount == 7) {
            emptyBarClickCount = 0
            // Flipping rather than setting means the next run of seven empty-bar clicks hides the
            // button again.
            areDeveloperOptionsEnabled = !areDeveloperOptionsEnabled
            commandBarHelper.setButtonVisible(DEVELOPER_OPTIONS_BUTTON_ID, areDeveloperOptionsEnabled)
        }
    }

    /**
     * Only an event whose id is the empty-bar id counts; a single click elsewhere restarts the
     * sequence, so 5 empty-bar clicks, one real button, then 7 more are needed.
     */
    private fun updateEmptyBarClickCount(event: ButtonChangeEvent) {
        if (event.buttonId == NONE_BUTTON_ID) {
            emptyBarClickCount++
        } else {
            emptyBarClickCount = 0
        }
    }

    private fun initDebugCrashing() {
        managedCrashButton.setOnClickListener {
            Timber.d("Generate crash in managed code.")
            // Thrown from a coroutine launched on scope under the name devcrash, not from the
            // click handler itself; the exception carries a cause and a suppressed exception.
            scope.launchWithStack(CoroutineName("devcrash")) { throw DebugCrashException() }
        }

        nativeCrashButton.setOnClickListener {
            Timber.d("Generate crash in native code.")
            // Builds a whiteboard whose custom runner calls run() directly on each task, then
            // inserts an annotation record with handle 1, version V1 and a random UUID through its
            // document gateway.
            val whiteboard = WhiteboardFactory.createWhiteboardWithCustomMethodRunner { r -> r.run() }
            whiteboard.document.documentGateway.insertAnnotationRecord(
                CwbAnnotationRecordHandle(
                    1,
                    RecordVersion.V1
                ), UUID.randomUUID(), false
            )
        }

        nonFatalButton.setOnClickListener {
            Timber.d("Generate non fatal.")
            // Timber.e with a throwable only logs it; nothing is thrown, so the app keeps running.
            Timber.e(RuntimeException("Intentional non fatal. Testing crash reporting."))
        }
    }

    /**
     * Four button and checkbox pairs: the first two drive SMART ID injection references and the
     * last two drive WMB ones, each held as a shared AtomicReference.
     */
    private fun initErrorInjection() {
        initErrorButtonAndCheckBox(
            binding.developerOptionsAccountIdErrorButton,
            binding.developerOptionsAccountIdErrorCheckbox,
            SmartIdErrorInjection.accountIdErrorInjection
        )
        initErrorButtonAndCheckBox(
            binding.developerOptionsAccessTokenErrorButton,
            binding.developerOptionsAccessTokenErrorCheckbox,
            SmartIdErrorInjection.accessTokenErrorInjection
        )
        initErrorButtonAndCheckBox(
            binding.developerOptionsContentIdErrorButton,
            binding.developerOptionsContentIdErrorCheckbox,
            WmbErrorInjection.contentIdErrorInjection
        )
        initErrorButtonAndCheckBox(
            binding.developerOptionsWmbErrorButton,
            binding.developerOptionsWmbErrorCheckbox,
            WmbErrorInjection.generalErrorInjection
        )
    }

    /**
     * The reference has three states here: null for no injection, SingleError set by the button,
     * and AlwaysError while the checkbox is checked.
     */
    private fun initErrorButtonAndCheckBox(
        button: Button,
        checkBox: CheckBox,
        errorInjection: AtomicReference<ErrorInjection?>
    ) {
        // The box starts checked only for AlwaysError, and a pending SingleError shows as
        // unchecked; this runs before the listener is attached, so it does not write back to the
        // reference.
        checkBox.setChecked(errorInjection.get() == ErrorInjection.AlwaysError)
        button.setOnClickListener {
            // Unchecking comes first: if the box was checked, its listener sets the reference to
            // null, and the next line then replaces that with SingleError. In the other order, the
            // listener would erase the SingleError.
            checkBox.isChecked = false
            errorInjection.set(ErrorInjection.SingleError)
        }
        // Checking sets AlwaysError; unchecking sets null, which also drops any pending
        // SingleError.
        checkBox.setOnCheckedChangeListener { _, isChecked -> errorInjection.set(if (isChecked) ErrorInjection.AlwaysError else null) }
    }

    private fun initWifi() {
        // The Wi-Fi system service is fetched once here and reused by both buttons.
        val wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
        wifiOn.setOnClickListener { wifiManager.setWifiEnabled(true) }
        wifiOff.setOnClickListener { wifiManager.setWifiEnabled(false) }
    }

    private fun initZoom() {
        // Only the web view's visibility changes: zoom on hides it and zoom off shows it again.
        zoomOn.setOnClickListener { widgetsWebView.setVisibility(View.GONE) }
        zoomOff.setOnClickListener { widgetsWebView.setVisibility(View.VISIBLE) }
    }

    /**
     * The hit-path toggle shows or hides a native view, while the touch-trail and grid toggles
     * call JavaScript functions in the widgets web view and pass their results to a callback that
     * does nothing.
     */
    private fun initWidgets() {
        widgetsHitpathToggle
            .setOnCheckedChangeListener { _, isChecked ->
                widgetsHitPathView.setVisibility(
                    isChecked.toVisibleOrGone()
                )
            }

        widgetsTouchTrailToggle
            .setOnCheckedChangeListener { _, isChecked ->
                widgetsWebView.evaluateJavascript(
                    "showTouchTrails($isChecked);",
                    { s: String? -> })
            }

        widgetsGridToggle
            .setOnCheckedChangeListener { _, isChecked ->
                widgetsWebView.evaluateJavascript("showGrid($isChecked);", { s: String? -> })
            }
    }


    private fun bindSmartId(): Unit {
        logSmartId
            .setOnClickListener {
                // The label shows Fetching during the calls and is reset afterwards, whether they
                // succeed or an Exception is caught. Only the account ID is logged here; the
                // callback passed to fetchAccessToken logs a failure message.
                scope.launchWithStack(block = {
                    logSmartId.setText("Fetching")
                    try {
                        val accountId = smartIdProvider.fetchAccountId()
                        Timber.d("DEV Account ID: $accountId")
                        smartIdProvider.fetchAccessToken(false) { Timber.e("Failed to fetch DEV Access Token") }
                    } catch (t: Exception) {
                        Timber.e(t, "DEV Failed to log SMART ID info")
                    }
                    logSmartId.setText("Log SMART ID again")
                })
            }
        smartIdDownloadImage.setOnClickListener {
            scope.launchWithStack {
                // Text that is not a valid UUID makes UUID.fromString throw, which yields null
                // here and then the error icon; a well-formed UUID is accepted without checking
                // that the resource exists.
                @Suppress("RedundantNullableReturnType") val csId: CsIdLessonResource? = try {
                    CsIdLessonResource(UUID.fromString(smartIdDownloadCsid.getText().toString())) // Only checks for a correctly formatted csId
                } catch (e: java.lang.Exception) {
                    null
                }

                @Suppress("RedundantNullableReturnType") val fileData: BytesLessonResource? = if (csId != null) {
                    // The read runs on Dispatchers.IO and resumes here with the result before the
                    // image is set; an exception from this read is not caught in this block.
                    withContext(Dispatchers.IO) { viewModel.readResourceBytes(csId) }
                } else null
                if (fileData != null) {
                    // The whole buffer is decoded; bytes that do not form a decodable image give a
                    // null bitmap.
                    smartIdDownloadImage.setImageBitmap(BitmapFactory.decodeByteArray(fileData.buffer, 0, fileData.buffer.size))
                } else {
                    smartIdDownloadImage.setImageResource(android.R.drawable.stat_notify_error)
                }
            }
        }
    }

    private fun initLab() {
        labSubdomainButton.setOnClickListener {
            // The subdomain is stored first, so the settings object handed to
            // setStaticLabUrlHelper already holds it; the bridge is then set up and initialized
            // again on every click.
            developerSettings.debugStaticLabSubdomain = labSubdomain.text.toString()
            App.boardSettings.setStaticLabUrlHelper(developerSettings)
            StaticLabInstance.setupBridge(context, smartIdProvider).initializeStaticLabBridge()
        }
    }

    private fun toggleVisibility(view: View) {
        // Anything not VISIBLE, including INVISIBLE, becomes VISIBLE; VISIBLE becomes GONE.
        val nextVisibility =
            if (view.getVisibility() ==
                View.VISIBLE
            ) View.GONE else View.VISIBLE
        view.setVisibility(nextVisibility)
    }

    /**
     * These ids are compared against ButtonChangeEvent.buttonId; the developer id is also the id
     * the command bar button is registered under.
     */
    companion object {
        private const val DEVELOPER_OPTIONS_BUTTON_ID = "developer_options"
        private const val NONE_BUTTON_ID = "button_id_none"
    }
}
