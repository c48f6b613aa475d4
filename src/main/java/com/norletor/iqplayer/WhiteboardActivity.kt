/*
 * Hosts a whiteboard that opens one lesson at a time, taken either from the launching intent or
 * from a new intent. Activity-scoped UI and helpers are built once, lesson-scoped view models per
 * lesson, and the open lesson is saved or persisted around lifecycle changes. onCreate runs every
 * setup step inside runBlocking in a fixed order, because later steps read lateinit fields that
 * earlier ones set, and then launches lessonCreationJob. Each intent goes through
 * ActivityIntentProcessor and ActivityIntentResponder, whose callbacks open a notebook, PDF or
 * content services lesson on lessonTracker. internallyInitiatedIntent marks activities started for
 * a result, so the stop and start they cause are not tracked as viewing changes.
 */
package com.norletor.iqplayer

import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.PersistableBundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.norletor.bindings.cwbdocument.UuidProviderImpl
import com.norletor.bindings.whiteboard.IWhiteboard
import com.norletor.commondynamiccontentlib.WidgetsManifest
import com.norletor.commonframework.SMARTDirs
import com.norletor.commonplayer.network.NetworkStatus
import com.norletor.commonplayer.smartid.SmartIdInstance
import com.norletor.commonplayer.util.android.typedActivityContext
import com.norletor.commonplayer.util.android.typedApplicationContext
import com.norletor.commonplayer.util.kotlin.invokeOnCompletion
import com.norletor.iqplayer.access.TrackingLessonAccessManager
import com.norletor.iqplayer.analytics.adapter.AnalyticsImpl
import com.norletor.iqplayer.analytics.adapter.NamedEventTracker
import com.norletor.iqplayer.analytics.domain.Analytics
import com.norletor.iqplayer.analytics.domain.FileLifecycleAnalytics
import com.norletor.iqplayer.analytics.glue.MixPanelTracker
import com.norletor.iqplayer.analytics.glue.NullTracker
import com.norletor.iqplayer.browser.domain.BrowserAdapter
import com.norletor.iqplayer.databinding.WhiteboardActivityBinding
import com.norletor.iqplayer.files.sharedadapter.FileHelper
import com.norletor.iqplayer.lesson.domain.InteractiveLesson
import com.norletor.iqplayer.lesson.domain.LessonContext
import com.norletor.iqplayer.lesson.domain.LessonTracker
import com.norletor.iqplayer.lesson.domain.LessonType
import com.norletor.iqplayer.persistentlessonstate.PersistentLessonState
import com.norletor.iqplayer.persistentlessonstate.PersistentLessonType
import com.norletor.iqplayer.persistentlessonstate.startPersistentLessonStateRemovalService
import com.norletor.iqplayer.persistentlessonstate.stopPersistentLessonStateRemovalService
import com.norletor.iqplayer.realtime.LppClassAudience
import com.norletor.iqplayer.realtime.glue.resources.RealtimeLessonValidationContentServicesProviderImpl
import com.norletor.iqplayer.settings.FinishActivityStorageSettingsObserver
import com.norletor.iqplayer.share.ClearExternalCacheWorker
import com.norletor.iqplayer.usb.UsbDetachedBroadcastReceiver
import com.norletor.iqplayer.util.commandbar.CommandBarHelper
import com.norletor.iqplayer.util.contentservices.ClearCSCacheWorker
import com.norletor.iqplayer.util.contentservices.ContentServicesHelper
import com.norletor.iqplayer.util.io.isUsb
import com.norletor.iqplayer.util.resources.LessonValidator
import com.norletor.iqplayer.util.uuid.toUuidElseNull
import com.norletor.iqplayer.workspace.interactor.NoNetworkInteractor
import com.norletor.iqplayer.workspace.interactor.OfflineModeInteractor
import com.norletor.iqplayer.workspace.interactor.WindowBoundsInteractor
import com.norletor.iqplayer.workspace.ui.LoadingUI
import com.norletor.iqplayer.workspace.viewmodel.LoadingViewModel
import com.norletor.notebookplayer.classpanel.server.domain.CollaborationInteractor
import com.norletor.notebookplayer.classpanel.server.domain.CollaborationState
import com.norletor.notebookplayer.classpanel.server.network.NetworkStatusProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import timber.log.Timber
import java.io.File
import java.io.FileOutputStream
import java.lang.ref.WeakReference
import java.util.UUID
import java.util.UnknownFormatConversionException
import java.util.concurrent.CancellationException

/**
 * Intent extra key whose string value chooses how a new whiteboard is created. toDetails reads it
 * to build IntentDetails, and openNotebookFile sets it in education mode when the caller left it
 * out.
 */
const val EXTRA_CREATE_TYPE = "com.norletor.notebookplayer.intent.extra.CREATE_TYPE"

/**
 * Value of the create-type extra that toDetails treats as a new whiteboard file.
 */
const val EXTRA_CREATE_EXTENDED_WHITEBOARD = "EXTENDED_WHITEBOARD"

const val EXTRA_TRANSACTION_ID = "remoteFileTransactionId"

/**
 * Boolean extra that lets onNewIntent open or create a lesson in multi-window mode; without it
 * such an intent only shows a toast.
 */
const val EXTRA_ALLOW_CREATE_OR_OPEN_WB_IN_SPLIT_SCREEN = "EXTRA_ALLOW_CREATE_OR_OPEN_WB_IN_SPLIT_SCREEN"

private const val EXTRA_AUTO_OPEN_TEMPLATE_PANEL = "AUTO_OPEN_TEMPLATES"

/**
 * Create-type value that toDetails reads both as a new whiteboard file and as a request to start
 * collaboration.
 */
private const val EXTRA_AUTO_START_SHARED_WHITEBOARD = "SHARED_WHITEBOARD"

/**
 * Delegates CoroutineScope to MainScope, so launch here runs on the main thread, and cancel() in
 * onDestroy cancels every coroutine started this way.
 */
class WhiteboardActivity : AppCompatActivity(), CoroutineScope by MainScope() {
    /**
     * Set in setupServicesAfterCreate from resources; its all list is passed to every lesson that
     * lessonTracker opens.
     */
    internal lateinit var previewSizes: PreviewSizes
    /**
     * Set by setupUniqueActivityDirectoryCreator; maps a directory type name to a path created
     * under this activity's working directory and is shared with the lesson context factory and
     * the lesson view models.
     */
    private lateinit var uniqueActivityDirectoryCreator: (String) -> String
    internal lateinit var headlessWhiteboard: IWhiteboard
    /**
     * Null until setupLessonResourceValidatorIfNeeded first runs; while it is null, the validation
     * job launched in onStart does nothing.
     */
    private var lessonResourceValidator: LessonValidator? = null

    private lateinit var whiteboardActivityBinding: WhiteboardActivityBinding
    /**
     * Assigned only after a lesson's view models are built and bound, so persisting, saving and
     * result handling skip a lesson that is still opening.
     */
    private var lessonContext: LessonContext? = null
    private lateinit var activityScopedViewModels: ActivityScopedViewModels
    /**
     * Null until the first lesson opens; rebuilt for each lesson opened afterwards.
     */
    private var lessonScopedViewModels: LessonScopedViewModels? = null
    internal lateinit var browserAdapter: BrowserAdapter
    private lateinit var loadingViewModel: LoadingViewModel
    private lateinit var loadingUI: LoadingUI

    // Interactors scoped for the lifetime of the activity
    private lateinit var collaborationInteractor: CollaborationInteractor
    /**
     * Emits true only while an open cloud lesson has no network connection; the same flow feeds
     * the offline and no-network interactors and the lesson view models.
     */
    private lateinit var isCsLessonNetworkDisconnected: Flow<Boolean>
    private lateinit var windowsBoundsInteractor: WindowBoundsInteractor

    // Jobs
    private var lessonCreationJob: Job? = null
    /**
     * Launched in onStart and cancelled in onStop, so lesson revalidation runs only while the
     * activity is started.
     */
    private var csLessonValidationJob: Job? = null

    // Analytics fields
    private lateinit var analytics: Analytics
    private lateinit var fileLifecycleAnalytics: FileLifecycleAnalytics

    // Activity scoped helpers
    private lateinit var commandBarHelper: CommandBarHelper
    private lateinit var finishActivityStorageSettingsObserver: FinishActivityStorageSettingsObserver

    private lateinit var accessManager: TrackingLessonAccessManager
    // Lifetime bound UI
    internal lateinit var activityScopedUI: ActivityScopedUI

    // Lesson scoped UI
    internal lateinit var lessonScopedUI: LessonScopedUI
    /**
     * Set to true by the onStartIntent launchers and back to false in onActivityResult or on a
     * failed launch; while true, onStart and onStop skip the viewing analytics and the access
     * manager callbacks.
     */
    private var internallyInitiatedIntent = false

    internal lateinit var lessonTracker: LessonTracker
    internal lateinit var fileHelper: FileHelper
    private lateinit var lessonFactory: LessonFactory

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        Timber.d("Lifecycle: OnNewIntent")

        // Uses the same key as EXTRA_ALLOW_CREATE_OR_OPEN_WB_IN_SPLIT_SCREEN; when the extra is
        // missing in multi-window mode, the current lesson stays and only a toast appears.
        val allowCreateOrOpenWbInSplitScreen =
            intent.getBooleanExtra(
                "EXTRA_ALLOW_CREATE_OR_OPEN_WB_IN_SPLIT_SCREEN",
                false
            )
        if (isInMultiWindowMode && !allowCreateOrOpenWbInSplitScreen) {
            Toast.makeText(
                this,
                getString(R.string.workspace_single_split_screen_instance),
                Toast.LENGTH_LONG
            ).show()
            return
        }

        // Runs before the data check, so the persisted state is dropped even when this intent
        // turns out to open nothing.
        App.persistentLessonState.clear()

        // lessonTracker may not be set yet; with no tracker the current file counts as not on USB.
        val isNotUsb = if (::lessonTracker.isInitialized) {
            !File(lessonTracker.fileLessonPath ?: "").isUsb()
        } else {
            true
        }
        // Intents with a create action, data or a type open a lesson; when file saving is disabled
        // and the current file is not on USB, any other intent also reopens one, and otherwise the
        // intent is ignored.
        val intentHasOpenOrCreateLessonData = when {
            intent.action == "INTENT_ACTION_CREATE_LOCAL_FILE" -> true
            intent.data != null -> true
            intent.type != null -> true
            App.boardSettings.isFileSavingDisabled() && isNotUsb -> true
            else -> false
        }
        if (!intentHasOpenOrCreateLessonData) {
            return
        }
        setupLessonResourceValidatorIfNeeded()
        launch {
            val intentProcessor = ActivityIntentProcessor(
                typedApplicationContext(), intent
            )
            val intentResult = intentProcessor.process()
            // Same local path or remote session id as the open lesson: the current lesson is kept
            // and nothing is reopened.
            if (intentResult.isOpeningExistingFile()) {
                return@launch
            }

            // Stop the current lesson creation before replacing the lesson
            lessonCreationJob?.cancel()
            // The old job reads lessonCreationJob in its cancel check, so the field must keep
            // pointing at it until join returns; it is reassigned only below, after the lesson is
            // closed and the workspace cleared.
            @Suppress("Detekt.RedundantSuspendModifier")
            lessonCreationJob?.join()
            lessonTracker.closeLesson()

            clearWhiteboardWorkspace()

            // Must come before openLessonFromIntent, which reads the activity's intent, may add a
            // create-type extra to it and builds IntentDetails from it.
            setIntent(intent)
            // Launched inside the outer coroutine, so the new job runs as that coroutine's child.
            lessonCreationJob = launch {
                openLessonFromIntent(intentResult)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.d("Lifecycle: OnCreate")

        // Blocks the main thread until every step, including the Default-dispatcher part, has run.
        // setupAnalytics must come before setupServicesAfterCreate, whose startAnalyticsTracking
        // and setupLessonTracker read analytics. lessonTracker must exist before the receivers and
        // the finish observer, and commandBarHelper and the interactors must exist before
        // setupLessonScopedUI.
        runBlocking {
            // Inflated first because the loading UI, the command bar helper and both UI setups
            // read the binding.
            bindWhiteboardActivityUi()

            setupAndBindLoadingUIAndViewModels()

            setupAnalytics()
            setupLessonResourceValidatorIfNeeded()

            withContext(Dispatchers.Default) {
                setupServicesAfterCreate()
            }

            // Neither receiver instance is stored; each gets this activity as lifecycle owner and
            // only weak references to the activity and the tracker.
            UsbDetachedBroadcastReceiver(
                lifecycleOwner = this@WhiteboardActivity,
                activity = WeakReference(this@WhiteboardActivity),
                lessonTracker = WeakReference(lessonTracker)
            )
            UserAndLocaleBroadcastReceiver(
                this@WhiteboardActivity,
                WeakReference(this@WhiteboardActivity)
            )

            setupCommandBarHelper()
            setupFinishActivityObserver()
            setupAndBindActivityScopedUIAndViewModels()
            setupLessonScopedUI()
        }

        // Runs after runBlocking has returned, so every lateinit field that openLessonFromIntent
        // reads is already set; onNewIntent cancels and joins this job before replacing the
        // lesson.
        lessonCreationJob = launch {
            val intent = this@WhiteboardActivity.intent
            val intentProcessor = ActivityIntentProcessor(typedApplicationContext(), intent)
            val intentResult = intentProcessor.process()
            openLessonFromIntent(intentResult)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Timber.d("Lifecycle: OnDestroy")

        // Both calls run before closeLesson because they read the open lesson's context, path and
        // tracker state.
        persistLessonStateIfSavingEnabled()
        deletePdfBackingNotebookFileIfSavingDisabled()

        lessonTracker.closeLesson()
        // Cancels the MainScope last, which stops lessonCreationJob, csLessonValidationJob and any
        // other coroutine launched from this activity.
        cancel()
    }

    override fun onStart() {
        super.onStart()
        Timber.d("Lifecycle: OnStart")
        // Counterpart of startPersistentLessonStateRemovalService in
        // persistLessonStateIfSavingEnabled: the service started when state was persisted is
        // stopped when the activity starts again.
        stopPersistentLessonStateRemovalService(this.applicationContext)
        // Revalidates the open lesson against its type each time the activity starts; the job is a
        // no-op while the validator is null.
        csLessonValidationJob = launch {
            lessonResourceValidator?.validLessonToReopenOrError(
                lessonContext?.lessonType,
                lessonTracker
            )
        }

        // Skipped while returning from an activity this whiteboard launched itself, so a template
        // or file picker does not count as the user leaving the file.
        if (!internallyInitiatedIntent) {
            fileLifecycleAnalytics.trackFileViewingStarted((System.currentTimeMillis()))
            accessManager.onStart()
        }

        // Clear the external and content services caches in the background
        WorkManager.getInstance(this).enqueue(
            OneTimeWorkRequest.from(ClearExternalCacheWorker::class.java)
        )
        WorkManager.getInstance(this).enqueue(
            OneTimeWorkRequest.from(ClearCSCacheWorker::class.java)
        )

        // Reapplies the current window bounds to the workspace on every start.
        lessonScopedUI.workspaceUI.setBounds(windowsBoundsInteractor.calculateBounds())
    }

    override fun onStop() {
        super.onStop()
        Timber.d("Lifecycle: OnStop")

        // Stops revalidation that is still running.
        csLessonValidationJob?.cancel()

        // Saves a local lesson synchronously before widgets close and sharing stops.
        saveLocalFile()
        lessonScopedViewModels?.lessonNavigator?.closeWidgetsOrVideo(false)

        val path = lessonTracker.fileLessonPath.orEmpty()

        // The lesson will not be kept, because saving is disabled and the file is not on USB, so
        // sharing to the class audience is stopped.
        if (isSavingDisabled(path)) {
            lessonContext?.sharingCoordinator?.stopSharing(LppClassAudience.Key)
        }

        if (!internallyInitiatedIntent) {
            App.staticLabBridge.resetLongRunningLabC()
            fileLifecycleAnalytics.trackFileViewingStopped((System.currentTimeMillis()))
            accessManager.onStop()
        }
    }

    /**
     * True only when the board setting disables file saving and the path is not on USB; a USB file
     * is treated as savable even when the setting is on.
     */
    private fun isSavingDisabled(path: String) =
        App.boardSettings.isFileSavingDisabled() && !File(path).isUsb()

    override fun onResume() {
        super.onResume()
        Timber.d("Lifecycle: OnResume")
        NetworkStatus.triggerNetworkConnectivityCheck(typedApplicationContext())
    }

    override fun onPause() {
        super.onPause()
        Timber.d("Lifecycle: OnPause")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Timber.d("Lifecycle: OnActivityResult")
        // Cleared first, even when no lesson is open and the result is then dropped.
        internallyInitiatedIntent = false
        // A result that arrives before a lesson has bound its view models is ignored.
        val externalFiles = lessonScopedViewModels?.externalFiles ?: return
        val lessonContext = lessonContext ?: return
        launch {
            processActivityResult(
                requestCode = requestCode,
                resultCode = resultCode,
                data = data,
                lessonContext = lessonContext,
                externalFilesViewModel = externalFiles
            )
        }
    }

    override fun onBackPressed() {
        Timber.d("Lifecycle: OnBackPressed")

        // In IQ Pro mode, a visible file-closing notification swallows the back press.
        if (App.boardSettings.isIqProEnabled()) {
            val fileClosingNotification = lessonScopedViewModels?.fileClosingNotification
            if (fileClosingNotification?.isNotificationVisible() == true) {
                return
            }
        }

        // The command bar handles back first; only when it does not are the state persisted, class
        // sharing stopped and the activity closed.
        if (!commandBarHelper.onBackPressed()) {
            persistLessonStateIfSavingEnabled()
            lessonContext?.sharingCoordinator?.stopSharing(LppClassAudience.Key)
            super.onBackPressed()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        Timber.d("Lifecycle: OnConfigurationChanged")

        // Only on Android 11 (API 30) and later. It is skipped while the loading screen shows;
        // otherwise the workspace viewport and both status bars follow the new window width.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (loadingViewModel.isLoading.value == true) {
                return
            }
            val windowBounds = windowsBoundsInteractor.calculateBounds()
            lessonScopedUI.workspaceUI.updateWorkspaceViewport(windowBounds)
            lessonScopedUI.classPanelToolbarUI.updateClassPanelStatusBarViewWidth(windowBounds.width())
            lessonScopedViewModels?.lab?.lab?.updateCollaborationStatusBarSize(windowBounds.width())
        }
    }

    override fun onTopResumedActivityChanged(isTopResumedActivity: Boolean) {
        super.onTopResumedActivityChanged(isTopResumedActivity)
        commandBarHelper.onTopResumedActivityChanged(isTopResumedActivity)
    }

    /**
     * Both save-state overloads persist the lesson, so the state is written whichever one the
     * framework calls.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        persistLessonStateIfSavingEnabled()
    }

    override fun onSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle) {
        super.onSaveInstanceState(outState, outPersistentState)
        persistLessonStateIfSavingEnabled()
    }

    /**
     * Reuses the persisted lesson id when the source path matches the path of the persistent
     * state, otherwise creates a new random id.
     */
    private fun getSharedLessonId(
        sourcePath: String,
        persistentLessonState: PersistentLessonState?
    ): String = if (sourcePath == persistentLessonState?.path) {
        // If the paths match but the persisted state has no lesson id, a random id is still
        // generated.
        persistentLessonState?.lessonId?.toString() ?: UUID.randomUUID().toString()
    } else {
        UUID.randomUUID().toString()
    }

    /**
     * Runs as lessonCreationJob. It opens the lesson described by intentResult, binds its view
     * models and restores the page. Web service failures show the error activity and finish.
     */
    internal suspend fun openLessonFromIntent(intentResult: IntentResult) {
        val widgetsManifest = WidgetsManifest(this, this)
        val smartId = SmartIdInstance.setupSmartId(typedApplicationContext())
        // Read and cleared once here; the same value reaches the responder callbacks and the page
        // restore below.
        val persistentLessonState = App.persistentLessonState.readAndClear()
        try {
            val context = typedApplicationContext()
            // The callbacks open a notebook, a PDF, or a content services lesson on lessonTracker.
            // A PDF opens from its saved local copy, with the original URI as destination and
            // saving set by the board setting. The file callbacks reuse the persisted lesson id
            // only when the opened path equals the persisted path.
            val activityResponder = ActivityIntentResponder(
                result = intentResult,
                persistentLessonState = persistentLessonState,
                applicationContext = context,
                notebookCopyNotificationViewModel = activityScopedViewModels.notebookCopyNotification,
                openNotebookFile = { localUri, isEducationMode, state ->
                    fileLifecycleAnalytics.trackLocalFilePath(localUri)
                    if (isEducationMode && !intent.hasExtra(EXTRA_CREATE_TYPE)) {
                        // A new notebook marks the intent as EXTENDED_WHITEBOARD unless its caller
                        // asked for another type, so toDetails later reports a new whiteboard file.
                        intent.putExtra(
                            "com.norletor.notebookplayer.intent.extra.CREATE_TYPE",
                            "EXTENDED_WHITEBOARD"
                        )
                    }
                    Timber.d("Persistent Lesson State initial: $state")
                    val sharedLessonId = getSharedLessonId(localUri, state)
                    lessonTracker.openFileLesson(
                        accessManager,
                        previewSizes.all,
                        localUri,
                        sharedLessonId,
                        null,
                        true,
                        state
                    )
                },
                openPdfFile = { localSaved, localUri, state ->
                    fileLifecycleAnalytics.trackLocalFilePath(localSaved)
                    val sharedLessonId = getSharedLessonId(localSaved, state)
                    lessonTracker.openFileLesson(
                        accessManager = accessManager,
                        previewSizes = previewSizes.all,
                        sourceFilePath = localSaved,
                        sharedLessonId = sharedLessonId,
                        destinationFilePath = localUri,
                        isSavingSettingEnabled = App.boardSettings.isFileSavingEnabled(),
                        persistentLessonState = state
                    )
                },
                openLppFile = { contentId, url ->
                    lessonTracker.openCsLesson(
                        contentId,
                        url,
                        previewSizes.all,
                    )
                },
                contentServicesHelper = ContentServicesHelper(this, smartId, widgetsManifest),
                lessonValidator = lessonResourceValidator,
            )
            // respond yields either an opened lesson context or an error, each possibly null.
            val (lessonContext, error) = activityResponder.respond()

            // onNewIntent may have cancelled this job while respond ran; in that case the lesson
            // is not bound, because the replacement job is about to open another.
            if (lessonCreationJob?.isCancelled == true) {
                Timber.d("Open Lesson Cancelled")
                return
            }

            // finish only asks the activity to close and does not end this method; when no lesson
            // context came back, it then returns at the null check.
            if (error != null) {
                ActivityIntentErrorResponder(
                    error = error,
                    context = typedActivityContext(),
                    notEnoughDiskSpaceViewModel = activityScopedViewModels.notEnoughDiskSpace,
                    pdfImportFailureViewModel = activityScopedViewModels.pdfImportFailure,
                ).respond()
                finish()
            }

            if (lessonContext == null) {
                return
            }

            val type = lessonContext.lessonType
            val path = lessonTracker.fileLessonPath
            val remoteId = lessonTracker.remoteSessionId

            Timber.d("Open Lesson Success: type=$type path=$path remote=$remoteId")

            // Built after respond, so an EXTENDED_WHITEBOARD extra added by openNotebookFile is
            // already part of the details.
            val intentDetails = intent.toDetails()
            // View models are built and bound before lessonContext is assigned, so lifecycle
            // callbacks see no lesson until binding is complete.
            setupLessonScopedViewModels(lessonContext, intentDetails)
            bindLessonScoped(lessonContext.coroutineScope, lessonScopedUI, lessonScopedViewModels!!)
            this.lessonContext = lessonContext

            // Example: create type SHARED_WHITEBOARD sets autoStartSharedWhiteboard, which enables
            // collaboration and records a collaboration lesson; EXTENDED_WHITEBOARD does neither.
            if (intentDetails.autoStartSharedWhiteboard) {
                collaborationInteractor.setCollaborationState(CollaborationState.ENABLED)
            }

            if (intentDetails.autoStartSharedWhiteboard) {
                analytics.trackCollaborationLessonCreated()
            }

            fileLifecycleAnalytics.trackPageCount(lessonContext.lesson)
            lessonScopedUI.workspaceUI.setBounds(windowsBoundsInteractor.calculateBounds())

            // Page restore applies only to file lessons. Example: persisted path /a.notebook with
            // page X reopens X when the open path is /a.notebook, falling back to the first page
            // if X is not found; any other path, or no usable page id, opens the first page.
            val localUri = lessonTracker.fileLessonPath
            localUri?.let { uriValue ->
                val currentPageUuid = uriValue.currentPageUuid(persistentLessonState)
                val pageId = currentPageUuid?.toUuidElseNull()
                lessonScopedViewModels?.lessonNavigator?.run {
                    if (pageId != null) {
                        openPageOrFirst(pageId)
                    } else {
                        openFirstPage()
                    }
                }
            }

            Timber.d("Open Lesson Complete")
        } catch (e: WebServicesException) {
            Timber.e("WebServicesException: ${e.message}")
            // FirebaseDiscontinuedException is one kind of WebServicesException and selects the
            // Firebase dialog variant.
            val showFirebaseDialog = e is FirebaseDiscontinuedException
            WebServicesErrorActivity.start(this, showFirebaseDialog)
            finish()
        }
    }

    /**
     * Built once and kept across new intents. Its loading callback does nothing until
     * loadingViewModel exists, and its missing-file callback opens FileIsMissingActivity with the
     * path and finishes.
     */
    private fun setupLessonResourceValidatorIfNeeded() {
        if (lessonResourceValidator == null) {
            val validationContentServiceProvider =
                RealtimeLessonValidationContentServicesProviderImpl(App.contentServicesHelper)
            lessonResourceValidator = LessonValidator(
                csProvider = validationContentServiceProvider,
                showLoadingScreen = { isLoading ->
                    if (::loadingViewModel.isInitialized) {
                        loadingViewModel.setLoading(isLoading)
                    }
                },
                showErrorAndFinishActivity = {
                    FileIsMissingActivity.start(context = this, missingFilePath = it)
                    finish()
                },
            )
        }
    }

    /**
     * Returns the persisted current page only when the receiver equals the persisted path;
     * example: state for path p with page X gives X for p and null for any other path.
     */
    private fun String?.currentPageUuid(persistentLessonState: PersistentLessonState?): String? =
        if (this == persistentLessonState?.path) {
            persistentLessonState?.currentPage?.toString()
        } else {
            null
        }

    /**
     * Writes the reopen state for the open lesson, or does nothing when there is no lesson, when
     * the lesson is neither local nor cloud, when it has no path or session id, or when saving is
     * disabled for it.
     */
    private fun persistLessonStateIfSavingEnabled() {
        val lessonContext = lessonContext ?: return
        val lessonType: PersistentLessonType = when (lessonContext.lessonType) {
            LessonType.LOCAL -> PersistentLessonType.Local
            LessonType.CLOUD -> PersistentLessonType.Cloud
            else -> return
        }
        // For a local lesson the key is the file path; for a cloud lesson it is the remote session
        // id.
        val path: String = when (lessonType) {
            PersistentLessonType.Local -> lessonTracker.fileLessonPath ?: return
            PersistentLessonType.Cloud -> lessonTracker.remoteSessionId ?: return
        }
        if (isSavingDisabled(path)) {
            return
        }
        // Any failure to parse remoteLessonId, including a null or malformed value, leaves
        // lessonId null instead of aborting the save.
        val lessonId = try {
            UUID.fromString(lessonContext.remoteLessonId)
        } catch (error: Throwable) {
            null
        }
        // USB files are stored with reopenOnActivityStart false; cloud lessons always with true.
        val hasWritePermissionUri = when (lessonType) {
            PersistentLessonType.Local -> !File(path).isUsb()
            PersistentLessonType.Cloud -> true
        }

        val pageId = lessonScopedViewModels?.lessonNavigator?.openPageIdValue

        val persistentLessonState = PersistentLessonState(
            type = lessonType,
            path = path,
            lessonId = lessonId,
            reopenOnActivityStart = hasWritePermissionUri,
            currentPage = pageId,
            checksum = "",
            uuidProviderState = lessonContext.uuidProvider?.saveState()
        )
        // After writing, the removal service is started; onStart stops it again.
        App.persistentLessonState.write(persistentLessonState)
        Timber.d("Persistent Lesson State Saving $persistentLessonState")
        startPersistentLessonStateRemovalService(this.applicationContext)
    }

    private fun createTemplateLessonProvider(): (String) -> InteractiveLesson =
        { templateLocation: String ->
            if (templateLocation.startsWith("file:///android_asset/")) {
                val location = templateLocation.removePrefix("file:///android_asset/")
                val localPath = App.workingDirectory.createUniqueActivityDirectory(
                    this,
                    "providedLesson"
                )
                val file = File("$localPath/lesson.notebook")

                assets.open(location).use { inputStream ->
                    file.parentFile!!.mkdirs()
                    file.createNewFile()
                    FileOutputStream(file).use { outputStream ->
                        inputStream.copyTo(outputStream)
                    }
                    // Requires an open lesson: the template lesson runs in the current lesson's
                    // coroutine scope.
                    val coroutineScope = lessonContext!!.coroutineScope
                    lessonFactory.createStandAloneFileLesson(
                        coroutineScope = coroutineScope,
                        lessonWorkPath = localPath,
                        enableSaving = false,
                        ignorePartiallySaveableAnnotations = false,
                        resourceReader = App.resourceReader,
                        uuidProvider = UuidProviderImpl(),
                        accessManager = accessManager,
                        sourceFilePath = file.path
                    )
                }
            } else throw UnknownFormatConversionException("Cannot read template file")
        }

    private fun deletePdfBackingNotebookFileIfSavingDisabled() {
        if (App.boardSettings.isFileSavingDisabled()) {
            lessonTracker.deletePdfBackingNotebookFile()
        }
    }

    /**
     * The lambda captures this activity, so each call creates the directory under this activity's
     * working area.
     */
    internal fun setupUniqueActivityDirectoryCreator() {
        uniqueActivityDirectoryCreator = { dirType ->
            App.workingDirectory.createUniqueActivityDirectory(this, dirType)
        }
    }

    private fun setupAnalytics() {
        // When usage sharing is off, events go to NullTracker; a new random tracking token is made
        // for each activity creation.
        val analyticsTracker: NamedEventTracker = if (App.boardSettings.isShareUsageDataEnabled()) {
            MixPanelTracker(this.applicationContext)
        } else {
            NullTracker
        }
        analytics = AnalyticsImpl(
            tracker = analyticsTracker,
            trackingToken = UUID.randomUUID()
        )
    }

    internal fun startAnalyticsTracking() {
        // Requires analytics, so it must run after setupAnalytics.
        fileLifecycleAnalytics =
            FileLifecycleAnalytics(this, analytics, SMARTDirs.getSMARTSharedFilesDir())
    }

    /**
     * Deletes this activity's working directory once the activity scope completes.
     */
    internal fun scheduleActivityWorkingDirectoryDeletion() {
        invokeOnCompletion {
            App.workingDirectory.deleteActivityDirectory(this)
        }
    }

    internal fun setupLessonFactory() {
        lessonFactory = LessonFactory(typedApplicationContext(), fileHelper)
    }

    internal fun setupLessonTracker() {
        // Needs fileHelper, lessonFactory, analytics, headlessWhiteboard and the directory
        // creator, so it runs after their setup in setupServicesAfterCreate.
        val factory = LessonContextFactoryImpl(
            context = typedApplicationContext(),
            fileHelper = fileHelper,
            lessonFactory = lessonFactory,
            analytics = analytics,
            headlessWhiteboard = headlessWhiteboard,
            createUniqueDirectory = uniqueActivityDirectoryCreator
        )
        lessonTracker = LessonTracker(factory)
        // Publishes the tracker app-wide through a weak reference; each new activity replaces it.
        App.openLessonTracker = WeakReference(lessonTracker)
    }

    internal fun setupCsLessonDisconnectedTracker() {
        // combine waits for a first value from both sources, so onStart supplies false right away
        // and distinctUntilChanged drops repeats. Example: with a CLOUD lesson and connectivity
        // going true, false, false, collectors see false, then true once.
        isCsLessonNetworkDisconnected = combine(
            lessonTracker.lessonType,
            NetworkStatus.isNetworkConnected(typedApplicationContext())
        ) { lessonType, isNetworkConnected ->
            lessonType == LessonType.CLOUD && !isNetworkConnected
        }.onStart {
            emit(false)
        }.distinctUntilChanged()
    }

    internal fun setupAccessManager() {
        // Holds the context and activity only weakly.
        accessManager = TrackingLessonAccessManager(
            context = WeakReference(typedApplicationContext()),
            activity = WeakReference(this)
        )
    }

    internal fun setupInteractors() {
        collaborationInteractor = CollaborationInteractor(
            NetworkStatusProvider(typedApplicationContext())
        )

        windowsBoundsInteractor = WindowBoundsInteractor(this)
    }

    private fun bindWhiteboardActivityUi() {
        // Must run first, because the binding is read by every UI setup that follows.
        whiteboardActivityBinding = WhiteboardActivityBinding.inflate(layoutInflater)
        setContentView(whiteboardActivityBinding.root)
    }

    private fun setupCommandBarHelper() {
        commandBarHelper = CommandBarHelper(
            typedApplicationContext(),
            this@WhiteboardActivity,
            whiteboardActivityBinding.navigationTouchInterceptView
        )
    }

    private fun setupFinishActivityObserver() {
        // Registered at creation with weak references to the activity and the tracker.
        finishActivityStorageSettingsObserver = FinishActivityStorageSettingsObserver(
            WeakReference(this@WhiteboardActivity),
            WeakReference(lessonTracker)
        ).also {
            it.register(typedApplicationContext())
        }
    }

    private fun setupAndBindLoadingUIAndViewModels() {
        val (createdLoadingUI, createdLoadingVm) = createAndBindLoadingUI(
            binding = whiteboardActivityBinding,
            scope = this,
            lifecycleOwner = this,
        )
        loadingUI = createdLoadingUI
        loadingViewModel = createdLoadingVm
    }

    private fun setupAndBindActivityScopedUIAndViewModels() {
        val resources = this.resources
        // Both interactors share one disconnected flow; the no-network interactor also records
        // disconnects through analytics and can open the Wi-Fi settings.
        val offlineModeInteractor = OfflineModeInteractor(
            isCsLessonNetworkDisconnected = isCsLessonNetworkDisconnected
        )

        val navigator = activityScopedOnCsLessonDisconnected(analytics)
        val noNetworkInteractor = NoNetworkInteractor(
            scope = this,
            isCsLessonNetworkDisconnecteds = isCsLessonNetworkDisconnected,
            trackCsLessonNetworkDisconnected = navigator,
            launchNetworkSettings = { startWifiSettingActivity() }
        )
        val interactors = ActivityScopedInteractors(offlineModeInteractor, noNetworkInteractor)

        val (createdUI, createdVMs) = createAndBindActivityScopedUI(
            binding = whiteboardActivityBinding,
            scope = this,
            lifecycleOwner = this,
            resources = resources,
            interactors = interactors
        )
        activityScopedUI = createdUI
        activityScopedViewModels = createdVMs
    }

    private fun startWifiSettingActivity() {
        startActivity(App.boardSettings.createWifiSettingsIntent())
    }

    private fun setupLessonScopedUI() {
        // Sets internallyInitiatedIntent before launching. CancellationException is rethrown so
        // coroutine cancellation still propagates. Any other launch failure is logged and clears
        // the flag.
        val onStartIntent: (Intent, Int) -> Unit = { intent, requestCode ->
            internallyInitiatedIntent = true
            try {
                startActivityForResult(intent, requestCode)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                internallyInitiatedIntent = false
                Timber.e(e)
            }
        }
        // Evaluated on each call, so it reports the current multi-window state, not the state at
        // setup.
        val isInMultiWindowMode = { this.isInMultiWindowMode }
        val interactors = LessonScopedUIInteractors(
            collaboration = collaborationInteractor,
            windowBounds = windowsBoundsInteractor,
            activityResult = onStartIntent,
            isInMultiWindowMode = isInMultiWindowMode,
            resetLabCAndWidgets = {
                App.staticLabBridge.resetShortLabC()
                lessonScopedViewModels?.lessonNavigator?.closeWidgetsOrVideo()
            }
        )
        val activityContext = typedActivityContext()
        val applicationContext = typedApplicationContext()
        // Built once in onCreate, before any lesson exists; the lesson view models later attach to
        // its workspace and class panel toolbar.
        lessonScopedUI = buildLessonScopedUI(
            lifecycleOwner = this@WhiteboardActivity,
            binding = whiteboardActivityBinding,
            interactors = interactors,
            activityContext = activityContext,
            applicationContext = applicationContext,
            analytics = analytics,
            fileLifecycleAnalytics = fileLifecycleAnalytics,
            commandBarHelper = commandBarHelper,
            whiteboard = headlessWhiteboard,
        )
    }

    /**
     * Rebuilds the lesson view models for a newly opened lesson; lessonScopedUI must already
     * exist, which onCreate guarantees.
     */
    private suspend fun setupLessonScopedViewModels(
        lessonContext: LessonContext,
        intentDetails: IntentDetails
    ) {
        val activityContext = typedActivityContext()
        val applicationContext = typedApplicationContext()
        // Same launch rules as in setupLessonScopedUI: set the flag first, rethrow cancellation,
        // log other failures and clear the flag.
        val onStartIntent: (Intent, Int) -> Unit = { intent, requestCode ->
            internallyInitiatedIntent = true
            try {
                startActivityForResult(intent, requestCode)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                internallyInitiatedIntent = false
                Timber.e(e)
            }
        }
        // A fresh template provider is created for each lesson; it reads lessonContext when a
        // template is opened.
        val interactors = LessonScopeViewModelInteractors(
            collaboration = collaborationInteractor,
            isCsLessonNetworkDisconnected = isCsLessonNetworkDisconnected,
            activityResult = onStartIntent,
            uniqueActivityDirectory = uniqueActivityDirectoryCreator,
            showWifiSettings = { startWifiSettingActivity() },
            createTemplateLessonProvider = createTemplateLessonProvider(),
            isInMultiWindowMode = { this.isInMultiWindowMode }
        )

        val requiredUI = LessonScopedViewModelsRequiredUI(
            classPanelToolbar = lessonScopedUI.classPanelToolbarUI,
            workspace = lessonScopedUI.workspaceUI,
        )
        lessonScopedViewModels = buildLessonScopedViewModels(
            dispatcher = Dispatchers.Default,
            activity = this@WhiteboardActivity,
            binding = whiteboardActivityBinding,
            activityContext = activityContext,
            applicationContext = applicationContext,
            lessonContext = lessonContext,
            lessonFactory = lessonFactory,
            lessonTracker = lessonTracker,
            interactors = interactors,
            intentDetails = intentDetails,
            lessonScopedUI = requiredUI,
            accessManager = accessManager,
            analytics = analytics,
            fileHelper = fileHelper,
            loadingViewModel = loadingViewModel,
            previewSizes = previewSizes,
            whiteboard = headlessWhiteboard
        )
    }

    /**
     * Example: a LocalFile whose path equals the open file lesson path, or a RemoteFile whose
     * contentId equals the remote session id, counts as already open; any other result does not.
     */
    private fun IntentResult.isOpeningExistingFile(): Boolean = when (this) {
        is IntentResult.LocalFile -> path == lessonTracker.fileLessonPath
        is IntentResult.RemoteFile -> contentId == lessonTracker.remoteSessionId
        else -> false
    }

    /**
     * Runs on the Default dispatcher and blocks there on get until the workspace clear finishes,
     * keeping the main thread free.
     */
    private suspend fun clearWhiteboardWorkspace(): Void? =
        withContext(Dispatchers.Default) {
            lessonScopedUI.workspaceUI.whiteboard.workspace.clear().get()
        }

    /**
     * Only a local lesson with a file path is saved; runBlocking keeps onStop waiting until
     * saveFile returns.
     */
    private fun saveLocalFile() {
        if (lessonContext?.lessonType == LessonType.LOCAL) {
            lessonTracker.fileLessonPath?.let {
                runBlocking { lessonContext?.localLesson?.saveFile(250L) }
            }
        }
    }

    /**
     * Example: CREATE_TYPE SHARED_WHITEBOARD gives isNewWhiteboardFile true and
     * autoStartSharedWhiteboard true; EXTENDED_WHITEBOARD gives only isNewWhiteboardFile;
     * AUTO_OPEN_TEMPLATES gives only autoOpenTemplatePanel.
     */
    private fun Intent.toDetails() = IntentDetails(
        isNewWhiteboardFile =
            getStringExtra("com.norletor.notebookplayer.intent.extra.CREATE_TYPE") == "EXTENDED_WHITEBOARD" ||
                    intent.getStringExtra("com.norletor.notebookplayer.intent.extra.CREATE_TYPE") == "SHARED_WHITEBOARD",
        autoOpenTemplatePanel = getStringExtra("com.norletor.notebookplayer.intent.extra.CREATE_TYPE") ==
                "AUTO_OPEN_TEMPLATES",
        autoStartSharedWhiteboard =
            getStringExtra("com.norletor.notebookplayer.intent.extra.CREATE_TYPE") == "SHARED_WHITEBOARD",
        data = data
    )
}
