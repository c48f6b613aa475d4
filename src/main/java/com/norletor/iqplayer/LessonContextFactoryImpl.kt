/*
 * Builds a LessonContext either from a local lesson file or from a remote lesson joined by id.
 * Each entry point creates its own MainScope and working directory and starts joining the realtime
 * messaging session in the background. The resulting Deferred session is handed to the pacer,
 * whiteboard, delivery monitor, sharing coordinator and audiences, so they can all be built before
 * the session exists. Both paths end in createLessonContext, which adds the image provider and the
 * preview cache and schedules the working directory for deletion once the scope completes.
 */
package com.norletor.iqplayer

import com.norletor.bindings.cwbdocument.UuidProvider
import com.norletor.bindings.cwbdocument.UuidProviderImpl
import com.norletor.bindings.lppdocument.LppVersion
import com.norletor.bindings.whiteboard.IWhiteboard
import com.norletor.commonplayer.authwmbsdk.WmbInstance
import com.norletor.commonplayer.network.NetworkStatus
import com.norletor.commonplayer.realtime.messaging.RealtimeMessagingSession
import com.norletor.commonplayer.smartid.domain.NullSmartIdProviderImpl
import com.norletor.commonplayer.smartid.domain.SmartIdProvider
import com.norletor.commonplayer.smartid.domain.SmartIdProviderImpl
import com.norletor.commonplayer.util.android.ApplicationContext
import com.norletor.commonplayer.util.kotlin.asyncWithStack
import com.norletor.commonplayer.util.kotlin.invokeOnCompletion
import com.norletor.iqplayer.access.LessonAccessManager
import com.norletor.iqplayer.analytics.domain.Analytics
import com.norletor.iqplayer.attribution.AttributionInteractor
import com.norletor.iqplayer.classpanel.domain.CollaborativeWhiteboard
import com.norletor.iqplayer.classpanel.domain.DocumentCollaborativeWhiteboard
import com.norletor.iqplayer.classpanel.domain.LessonPacer
import com.norletor.iqplayer.classpanel.domain.LessonSharingRestorer
import com.norletor.iqplayer.classpanel.domain.PerPageCollaborativeWhiteboard
import com.norletor.iqplayer.cwb.glue.WhiteboardPreviewGenerator
import com.norletor.iqplayer.cwb.glue.WhiteboardPreviewQuality
import com.norletor.iqplayer.cwb.sharedadapter.RecordConverter
import com.norletor.iqplayer.cwb.sharedadapter.StandAloneRecordConverter
import com.norletor.iqplayer.files.sharedadapter.FileHelper
import com.norletor.iqplayer.lab.adapter.LabWidgetIdProvider
import com.norletor.iqplayer.lab.domain.ActivityJsonParser
import com.norletor.iqplayer.labconversion.adapter.LppDocumentCreator
import com.norletor.iqplayer.labcstate.adapter.LabCollaborativeStateChangeJsonAdapter
import com.norletor.iqplayer.labcstate.domain.LabCInitializer
import com.norletor.iqplayer.labcstate.domain.LabCollaborativeActivityRunState
import com.norletor.iqplayer.lesson.domain.InteractiveLesson
import com.norletor.iqplayer.lesson.domain.LessonContext
import com.norletor.iqplayer.lesson.domain.LessonContextFactory
import com.norletor.iqplayer.lesson.domain.LessonType
import com.norletor.iqplayer.lesson.domain.LocalInteractiveLesson
import com.norletor.iqplayer.lesson.domain.ResourceReader
import com.norletor.iqplayer.lesson.domain.unsourced
import com.norletor.iqplayer.persistentlessonstate.PersistentLessonState
import com.norletor.iqplayer.preview.adapter.FilePreviewDataStore
import com.norletor.iqplayer.preview.domain.FilePreviewSaver
import com.norletor.iqplayer.preview.domain.ImageProvider
import com.norletor.iqplayer.preview.domain.PreviewCache
import com.norletor.iqplayer.preview.domain.PreviewGeneratorQueuePool
import com.norletor.iqplayer.preview.glue.LabPreviewBitmapGenerator
import com.norletor.iqplayer.preview.glue.UnsupportedAnnotationPlaceholderBitmapGenerator
import com.norletor.iqplayer.realtime.LppClassAudience
import com.norletor.iqplayer.realtime.glue.messaging.NullMessagingSession
import com.norletor.iqplayer.realtime.glue.messaging.WmbMessagingSession
import com.norletor.iqplayer.sharing.adapter.CsLessonDeliveryMonitor
import com.norletor.iqplayer.sharing.connection.createLessonConnection
import com.norletor.iqplayer.sharing.connection.createPageConnection
import com.norletor.iqplayer.sharing.domain.LabLessonSharer
import com.norletor.iqplayer.sharing.domain.LessonDeliveryMonitor
import com.norletor.iqplayer.sharing.domain.LessonSharingCoordinator
import com.norletor.iqplayer.sharing.domain.LocalLessonSharer
import com.norletor.iqplayer.sharing.domain.SharingAudience
import com.norletor.iqplayer.util.contentservices.ContentServicesHelper
import com.norletor.iqplayer.util.kotlin.namedSingleThreadDispatcher
import com.norletor.iqplayer.util.math.SimplePoint

import java.io.File
import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.withTimeoutOrNull

import timber.log.Timber

/**
 * createUniqueDirectory is called with a prefix ("lesson" or "lab_lesson") and returns the path
 * used as a working directory. headlessWhiteboard is passed to every StandAloneRecordConverter and
 * to each remote lesson created here.
 */
class LessonContextFactoryImpl(
    private val context: ApplicationContext,
    private val fileHelper: FileHelper,
    private val lessonFactory: LessonFactory,
    private val analytics: Analytics,
    private val headlessWhiteboard: IWhiteboard,
    private val createUniqueDirectory: (String) -> String
) : LessonContextFactory {

    /**
     * Education boards get a per-page whiteboard and every other board gets a document-wide one.
     * Both receive the lesson's scope and deferred session, so they live and die with that lesson.
     */
    private fun createCollaborativeWhiteboardForPanelType(
        coroutineScope: CoroutineScope,
        messagingSession: Deferred<RealtimeMessagingSession>
    ): CollaborativeWhiteboard
    {
        return if (App.boardSettings.isEducationBoard())
        {
            PerPageCollaborativeWhiteboard(coroutineScope, messagingSession, analytics)
        }
        else
        {
            DocumentCollaborativeWhiteboard(coroutineScope, messagingSession, analytics)
        }
    }

    /**
     * Local lessons never fail for lack of a network: a missing SMART ID, a failed join or a
     * discontinued backend all end in a NullMessagingSession. The only early failure is the
     * notebook and destination check. Passing initialState marks the call as a restore, which
     * decides below whether a sharing restorer is built.
     */
    override fun createFileLessonContext(
        accessManager: LessonAccessManager,
        previewSizes: List<SimplePoint>,
        sharedLessonId: String,
        sourceFilePath: String,
        destinationFilePath: String?,
        initialState: PersistentLessonState?
    ): LessonContext
    {
        // The extension is compared after lowercasing, so "Math.NoteBook" is rejected just like
        // "math.notebook" when a destination is given.
        if (sourceFilePath.lowercase().endsWith(".notebook") && destinationFilePath != null)
        {
            throw IllegalArgumentException("Cannot use a destinationFilePath with a notebook file")
        }
        val workingPath = createUniqueDirectory("lesson")
        Timber.d("Initializing Lesson: File: Working directory: $workingPath")
        // Every collaborator built below launches its work in this scope. Cancelling it ends all
        // of them and triggers the working-directory deletion registered in createLessonContext.
        val coroutineScope = MainScope()
        val smartIdProvider = App.smartIdProvider
        // Without a SMART ID or with a discontinued Firebase backend the lesson runs on a null session.
        val messagingSession: Deferred<RealtimeMessagingSession> = coroutineScope.asyncWithStack {
            // Only a SmartIdProviderImpl counts as network-accessible, and the flag is published
            // even when false. Any other provider skips the join entirely.
            val networkAccessable = smartIdProvider is SmartIdProviderImpl
            NetworkStatus.setSmartIdConnected(networkAccessable)
            val session = if (networkAccessable) WmbInstance.join(context, App.boardSettings, smartIdProvider) else null
            // This is true only when a session exists and reports the backend as discontinued; a
            // null session gives false, so NullMessagingSession(false) means "no session" rather
            // than "discontinued".
            val discontinued = session?.getFirebaseDiscontinued() == true
            if (session != null && !discontinued) {
                NetworkStatus.setWmbSessionConnected(true)
                WmbMessagingSession(session)
            } else {
                NullMessagingSession(discontinued)
            }
        }
        val contentServicesHelper = App.contentServicesHelper
        val resourceReader = App.resourceReader
        // When restoring, the provider is seeded from the persisted uuidProviderState. The same
        // instance goes to the local lesson and into the context so it can be persisted again
        // later.
        val uuidProvider = UuidProviderImpl(initialState?.uuidProviderState ?: "")
        val localLesson = lessonFactory.createLocalFileLesson(
            coroutineScope, workingPath, true, false,
            resourceReader, uuidProvider, accessManager, sourceFilePath, destinationFilePath)
        val lesson = localLesson.unsourced()
        val lessonPacer = LessonPacer(coroutineScope, messagingSession)
        val collaborativeWhiteboard = createCollaborativeWhiteboardForPanelType(coroutineScope, messagingSession)
        val lessonDeliveryMonitor = CsLessonDeliveryMonitor(
            coroutineScope,
            messagingSession,
            sharedLessonId)
        // The local title is the file name without directory or extension, for example
        // "/lessons/Math.v2.notebook" becomes "Math.v2". No transaction id is passed, and the lab
        // initializer callback does nothing.
        val sharingCoordinator = createLessonSharingCoordinator(
            coroutineScope, localLesson, smartIdProvider, messagingSession, contentServicesHelper,
            workingPath, sharedLessonId, null, sourceFilePath.substringAfterLast("/").substringBeforeLast("."),
            LessonType.LOCAL,
            StandAloneRecordConverter(LppVersion.V2_0, headlessWhiteboard),
            lessonDeliveryMonitor) { _ -> Unit
        }
        // A 200 by 200 preview size is always added for local lessons, for example [(1920,1080)]
        // becomes [(1920,1080),(200,200)]. The remote path uses the caller's sizes unchanged.
        val extendedPreviewSizes = previewSizes + SimplePoint(
            200.0,
            200.0
        )
        val lessonFileName = sourceFilePath.substringAfterLast("/")
        // A restorer exists only when initialState is given. Its whiteboard argument is null
        // unless the board produced a PerPageCollaborativeWhiteboard.
        val lessonSharingRestorer =

            if (initialState != null) {
                LessonSharingRestorer(
                    sharedLessonId,
                    messagingSession,
                    App.boardSettings,
                    collaborativeWhiteboard as? PerPageCollaborativeWhiteboard)
            } else
            {
                null
            }
        // A fresh per-page whiteboard initializes its collaboration state here. When restoring,
        // this is skipped and the restorer is given the whiteboard instead. A document-wide
        // whiteboard is skipped in both cases.
        if (lessonSharingRestorer == null) {
            (collaborativeWhiteboard as? PerPageCollaborativeWhiteboard)?.initializeCollaborationState()
        }

        // Local lessons have no page LPP creation (it throws UnsupportedOperationException), no
        // cached lab run states and no attribution interactor. Unlike the remote path, the sharing
        // coordinator is not started here.
        return createLessonContext(
            coroutineScope,
            workingPath,
            extendedPreviewSizes,
            lesson,
            messagingSession,
            resourceReader,
            LessonType.LOCAL,
            lessonFileName,
            localLesson,
            sharingCoordinator,
            lessonPacer,
            collaborativeWhiteboard,
            null,
            lessonDeliveryMonitor,
            lessonSharingRestorer,
            { throw UnsupportedOperationException() },
            { null },
            sharedLessonId,
            uuidProvider
        ) {
            // Only local lessons get a preview saver; it writes each preview produced from the
            // cache back through localLesson.saveFilePreview.
            FilePreviewSaver(coroutineScope, lesson, it) { preview ->
                localLesson.saveFilePreview(preview)
            }
        }
    }

    /**
     * Unlike the local path, this call suspends and fails when no live session can be obtained.
     * The exceptions are WebServicesUnavailableException for a null SMART ID provider or a missing
     * session, FirebaseDiscontinuedException, or an exception from the attribution setup. On
     * failure the scope is cancelled and the working directory released before the exception is
     * rethrown.
     */
    override suspend fun createRemoteLessonContext(
        remoteLessonId: String,
        transactionId: String?,
        lessonType: LessonType,
        previewSizes: List<SimplePoint>
    ): LessonContext {
        val workingPath = createUniqueDirectory("lesson")
        Timber.d("Initializing Lesson: Realtime: Working directory: $workingPath")
        val staticLabBridge = App.staticLabBridge
        val contentServicesHelper = App.contentServicesHelper
        val resourceReader = App.resourceReader
        val coroutineScope = MainScope()
        val smartIdProvider = App.smartIdProvider
        val messagingSession: Deferred<RealtimeMessagingSession> = coroutineScope.asyncWithStack {
            // Throwing inside the async block fails the Deferred, so the exception surfaces from
            // messagingSession.await() below and reaches the catch block.
            if (smartIdProvider is NullSmartIdProviderImpl) {
                throw WebServicesUnavailableException.smartIdUnavailableError()
            }
            NetworkStatus.setSmartIdConnected(true)
            val session = WmbInstance.join(context, App.boardSettings, smartIdProvider)
            val discontinued = session?.getFirebaseDiscontinued() == true
            if (discontinued) {
                throw FirebaseDiscontinuedException()
            }
            // A null join result becomes NullMessagingSession(false), which the check below turns
            // into wmbUnavailableError.
            if (session != null) {
                NetworkStatus.setWmbSessionConnected(true)
                WmbMessagingSession(session)
            } else {
                NullMessagingSession(false)
            }
        }
        val attributionInteractor = try {
            // A remote lesson needs a live messaging session; give up after 10 seconds.
            val realtimeMessagingSession = withTimeoutOrNull(10000L) { messagingSession.await() }
                ?: NullMessagingSession(false)

            if (realtimeMessagingSession is NullMessagingSession) {
                throw WebServicesUnavailableException.wmbUnavailableError()
            }
            AttributionInteractor(
                coroutineScope,
                messagingSession,
                UUID.fromString(remoteLessonId)) { smartIdProvider.fetchAccountId() }
        } catch (e: Throwable) {
            // The deletion hook is registered before cancel(), so the cancellation itself triggers
            // it. The working directory is therefore cleaned up even though createLessonContext,
            // which normally registers the hook, is never reached.
            coroutineScope.invokeOnCompletion { App.workingDirectory.deleteLater(workingPath) }
            coroutineScope.cancel()
            throw e
        }

        val lesson =
            lessonFactory.createEmptyFileLesson(coroutineScope, workingPath, resourceReader, attributionInteractor)
        // This adapter resolves an activity lesson id to the collaborative state JSON held by the
        // static lab bridge. It later backs the lab run-state lookup in the context.
        val labCollaborativeStateChange = LabCollaborativeStateChangeJsonAdapter { activityLessonId ->
            staticLabBridge.getCollaborativeStateJson(activityLessonId)
        }
        val lessonPacer = LessonPacer(coroutineScope, messagingSession)
        val collaborativeWhiteboard = createCollaborativeWhiteboardForPanelType(coroutineScope, messagingSession)
        // The delivery monitor is keyed by the remote lesson id, whereas the local path uses the
        // shared lesson id.
        val cloudSync = CsLessonDeliveryMonitor(
            coroutineScope,
            messagingSession,
            remoteLessonId)
        val recordConverter = StandAloneRecordConverter(LppVersion.V2_0, headlessWhiteboard)
        val lppDocumentCreator = LppDocumentCreator(
            messagingSession,
            remoteLessonId
        )
        val labWidgetIdProvider = LabWidgetIdProvider(
            remoteLessonId,
            messagingSession
        )
        // The initializer combines the widget ids read through the messaging session with the lab
        // bridge's state loader. Its initLabCForLesson becomes the coordinator's callback for each
        // remote lesson it creates.
        val labCInitializer = LabCInitializer(
            labWidgetIdProvider::getWidgetIds,
            staticLabBridge::loadWebCollaborationState)
        val sharingCoordinator = createLessonSharingCoordinator(
            coroutineScope, lesson, smartIdProvider, messagingSession, contentServicesHelper,
            workingPath, remoteLessonId, transactionId, null, lessonType,
            recordConverter,
            cloudSync,
            labCInitializer::initLabCForLesson
        )
        // Remote lessons start sharing as soon as the context is built.
        sharingCoordinator.startSharing()
        // For each lab lesson id, this creates a remote lesson in the scope the sharer supplies
        // and in its own "lab_lesson" working directory, using the main lesson as the parent.
        // Pages are then connected through createPageConnection. The cloud flag follows
        // lessonType, and the trailing lab initializer does nothing.
        LabLessonSharer(
            coroutineScope,
            lesson,
            { labScope, labLessonId ->
                lessonFactory.createRemoteLessonAsync(
                    labScope,
                    analytics,
                    headlessWhiteboard,
                    lesson,
                    smartIdProvider,
                    messagingSession,
                    contentServicesHelper,
                    labLessonId.toString(),
                    null,
                    createUniqueDirectory("lab_lesson"),
                    null,
                    lessonType == LessonType.CLOUD,
                    true
                ) { }
            },
            ::createPageConnection)
        // Unlike the local path, a restorer is always built for remote lessons. It receives a null
        // whiteboard when the board uses the document-wide variant.
        val lessonSharingRestorer =
            LessonSharingRestorer(remoteLessonId, messagingSession, App.boardSettings, (collaborativeWhiteboard as? PerPageCollaborativeWhiteboard))

        // Remote contexts have an empty file name, no UUID provider and no preview saver. Page LPP
        // creation goes to the document creator, and lab run states come from the collaborative
        // state adapter.
        return createLessonContext(
            coroutineScope,
            workingPath,
            previewSizes,
            lesson.unsourced(),
            messagingSession,
            resourceReader,
            lessonType,
            lessonFileName = "",
            lesson,
            sharingCoordinator,
            lessonPacer,
            collaborativeWhiteboard,
            attributionInteractor,
            cloudSync,
            lessonSharingRestorer,
            { id -> lppDocumentCreator.createPageLpp(id) },
            { labCollaborativeStateChange.getEffectiveRunState(it) },
            remoteLessonId,
            null
        ) { null }
    }

    /**
     * The result holds exactly one audience. It receives messagingSession::await, so each session
     * access suspends until the join finishes, and fails if the join failed.
     */
    private fun createSharingAudiences(
        coroutineScope: CoroutineScope,
        sharingLessonId: String,
        messagingSession: Deferred<RealtimeMessagingSession>
    ): Set<SharingAudience>
    {
        return setOf(
            LppClassAudience(
                coroutineScope,
                sharingLessonId,
                messagingSession::await
            )
        )
    }

    /**
     * The coordinator owns a LocalLessonSharer built from two lambdas. The first creates the
     * remote copy of the lesson under "$workingPath/shared_realtime_lesson". The second connects
     * the local lesson to that remote copy and launches the connection in the lesson scope. The
     * coordinator is also told whether the lesson is LOCAL.
     */
    private fun createLessonSharingCoordinator(
        coroutineScope: CoroutineScope,
        lesson: LocalInteractiveLesson,
        smartIdProvider: SmartIdProvider,
        messagingSession: Deferred<RealtimeMessagingSession>,
        contentServicesHelper: ContentServicesHelper,
        workingPath: String,
        sharingLessonId: String,
        transactionId: String?,
        localTitle: String?,
        lessonType: LessonType,
        recordConverter: RecordConverter,
        lessonDeliveryMonitor: LessonDeliveryMonitor,
        initLabCForLesson: suspend (String) -> Unit
    )
            : LessonSharingCoordinator
    {
        val audiences = createSharingAudiences(coroutineScope, sharingLessonId, messagingSession)
        val lessonSharer = LocalLessonSharer(
            {
                lessonFactory.createRemoteLessonAsync(
                    coroutineScope,
                    analytics,
                    headlessWhiteboard,
                    lesson,
                    smartIdProvider,
                    messagingSession,
                    contentServicesHelper,
                    sharingLessonId,
                    transactionId,
                    "$workingPath/shared_realtime_lesson",
                    localTitle,
                    lessonType == LessonType.CLOUD,
                    false,
                    initLabCForLesson
                )
            },
            { remoteLesson ->
                with(createLessonConnection(lesson, remoteLesson, lessonType == LessonType.CLOUD)) {
                    coroutineScope.launchConnection() }
            })
        return LessonSharingCoordinator(
            coroutineScope,
            audiences,
            lessonSharer,
            lessonType == LessonType.LOCAL,
            lessonDeliveryMonitor)
    }

    /**
     * Builds the ImageProvider and PreviewCache around one shared ActivityJsonParser, then passes
     * the cache to createPreviewSaver, which may return null. Everything else is forwarded to the
     * LessonContext unchanged.
     */
    private fun createLessonContext(
        coroutineScope: CoroutineScope,
        workingPath: String,
        previewSizes: List<SimplePoint>,
        interactiveLesson: InteractiveLesson,
        messagingSession: Deferred<RealtimeMessagingSession>,
        resourceReader: ResourceReader,
        lessonType: LessonType,
        lessonFileName: String,
        localInteractiveLesson: LocalInteractiveLesson,
        lessonSharingCoordinator: LessonSharingCoordinator,
        lessonPacer: LessonPacer,
        collaborativeWhiteboard: CollaborativeWhiteboard,
        attributionInteractor: AttributionInteractor?,
        cloudSync: LessonDeliveryMonitor,
        lessonSharingRestorer: LessonSharingRestorer?,
        createPageLpp: suspend (UUID) -> String,
        tryGetLabCollaborativeActivityRunStateFromCache: (String) -> LabCollaborativeActivityRunState?,
        sharedLessonId: String,
        uuidProvider: UuidProvider?,
        createPreviewSaver: (PreviewCache) -> FilePreviewSaver?
    )
            : LessonContext
    {
        val activityJsonParser = ActivityJsonParser()
        val imageProvider = ImageProvider(
            interactiveLesson, LabPreviewBitmapGenerator(context),
            UnsupportedAnnotationPlaceholderBitmapGenerator(context),
            activityJsonParser,
            tryGetLabCollaborativeActivityRunStateFromCache
        )
        val previewCache = createPreviewCache(
            coroutineScope, interactiveLesson, imageProvider, resourceReader, activityJsonParser, workingPath, previewSizes
        )
        val previewSaver = createPreviewSaver(previewCache)
        // On the success path, this is where working-directory cleanup is tied to the lesson's
        // lifetime: the directory is released once the scope completes or is cancelled.
        coroutineScope.invokeOnCompletion { App.workingDirectory.deleteLater(workingPath) }
        return LessonContext(
            coroutineScope,
            interactiveLesson,
            messagingSession,
            lessonType,
            lessonFileName,
            localInteractiveLesson,
            imageProvider,
            tryGetLabCollaborativeActivityRunStateFromCache,
            previewCache,
            lessonSharingCoordinator,
            lessonPacer,
            collaborativeWhiteboard,
            attributionInteractor,
            createPageLpp,
            cloudSync,
            lessonSharingRestorer,
            sharedLessonId,
            uuidProvider,
            previewSaver
        )
    }

    private fun createPreviewCache(
        coroutineScope: CoroutineScope,
        interactiveLesson: InteractiveLesson,
        imageProvider: ImageProvider,
        resourceReader: ResourceReader,
        activityJsonParser: ActivityJsonParser,
        lessonWorkPath: String,
        previewSizes: List<SimplePoint>
    ): PreviewCache {
        // One single-thread dispatcher is shared by all three preview generators and the file data
        // store, so rendering and cache disk access run one at a time on that thread. The thread
        // name includes the working directory's last path segment, for example "lesson_12".
        val dispatcher = namedSingleThreadDispatcher("PreviewCache (${File(lessonWorkPath).name}")
        // The pool holds three low-quality generators, all bound to the same dispatcher.
        val previewGeneratorQueuePool = PreviewGeneratorQueuePool(
            List(3) {
                WhiteboardPreviewGenerator(
                    context, dispatcher, resourceReader, WhiteboardPreviewQuality.LOW
                )
            }
        )
        return PreviewCache(
            coroutineScope, interactiveLesson,
            FilePreviewDataStore(
                "$lessonWorkPath/previewCache",
                fileHelper,
                dispatcher
            ),
            previewGeneratorQueuePool, imageProvider, activityJsonParser
        ).apply {
            // Sizes are registered before preparePreviews() so the first preparation pass covers
            // every requested size, including the extra 200 by 200 size added on the local path.
            previewSizes.forEach(::addPreviewSizeToPrepare)
            preparePreviews()
        }
    }
}
