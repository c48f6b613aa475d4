/*
 * Builds interactive lessons from local notebook or PDF files, from a blank document, or from a
 * realtime session. For local files with saving on, each lesson gets its own single-thread save
 * scope, and the weak map fileLockedJobs makes a new lesson on the same source path wait for the
 * previous lesson's release job before locking the file. The converted notebook path is computed
 * lazily, so PDF import or notebook fixing runs only when the document build or the NFM reader
 * first needs it. Remote lessons await the messaging session, restore and link the session, then
 * build an LPP lesson whose record converter is picked by version number.
 */
package com.norletor.iqplayer

import android.os.SystemClock
import android.webkit.MimeTypeMap
import com.norletor.bindings.cwbdocument.UuidProvider
import com.norletor.bindings.lppdocument.LppVersion
import com.norletor.bindings.whiteboard.IWhiteboard
import com.norletor.commonplayer.realtime.messaging.RealtimeMessagingSession
import com.norletor.commonplayer.smartid.domain.SmartIdProvider
import com.norletor.commonplayer.util.android.ApplicationContext
import com.norletor.commonplayer.util.kotlin.asyncWithStack
import com.norletor.commonplayer.util.kotlin.invokeOnCompletion
import com.norletor.commonplayer.util.kotlin.launchWithStack
import com.norletor.iqplayer.access.LessonAccessManager
import com.norletor.iqplayer.analytics.adapter.CsLessonAnalytics
import com.norletor.iqplayer.analytics.domain.Analytics
import com.norletor.iqplayer.attribution.AttributionInteractor
import com.norletor.iqplayer.cwb.sharedadapter.StandAloneRecordConverter
import com.norletor.iqplayer.document.domain.CorruptDocumentException
import com.norletor.iqplayer.document.domain.InteractiveLessonDocument
import com.norletor.iqplayer.document.domain.LessonDocumentDispatcher
import com.norletor.iqplayer.files.glue.DelayedFlushZipHelperImpl
import com.norletor.iqplayer.files.sharedadapter.FileHelper
import com.norletor.iqplayer.lesson.domain.InteractiveLesson
import com.norletor.iqplayer.lesson.domain.LocalInteractiveLesson
import com.norletor.iqplayer.lesson.domain.ResourceReader
import com.norletor.iqplayer.lesson.domain.unsourced
import com.norletor.iqplayer.notebook.adapter.NfmLessonInitializer
import com.norletor.iqplayer.notebook.adapter.NotebookDocument
import com.norletor.iqplayer.notebook.adapter.NotebookFileEditorImpl
import com.norletor.iqplayer.notebook.adapter.NotebookFileFixer
import com.norletor.iqplayer.notebook.adapter.NotebookFileSavingAdapter
import com.norletor.iqplayer.notebook.glue.NfmReaderImpl
import com.norletor.iqplayer.notebook.glue.ResourceHelperImpl
import com.norletor.iqplayer.pdfimport.adapter.PdfImporter
import com.norletor.iqplayer.pdfimport.glue.PdfReader
import com.norletor.iqplayer.realtime.LppCreator
import com.norletor.iqplayer.realtime.adapter.CsPreviewRefreshMonitor
import com.norletor.iqplayer.realtime.adapter.LppInteractiveLesson
import com.norletor.iqplayer.realtime.adapter.LppSaver
import com.norletor.iqplayer.realtime.adapter.NoOpRealtimeLessonRestorer
import com.norletor.iqplayer.realtime.adapter.lessons.CsLessonRestorer
import com.norletor.iqplayer.realtime.glue.CsPreviewRefresherImpl
import com.norletor.iqplayer.realtime.glue.resources.RealtimeContentServicesProviderImpl
import com.norletor.iqplayer.realtime.glue.resources.RealtimeLessonValidationContentServicesProviderImpl
import com.norletor.iqplayer.sharing.domain.SharedInteractiveLesson
import com.norletor.iqplayer.util.contentservices.ContentServicesHelper
import com.norletor.iqplayer.util.cwb.createSynchronousWhiteboard
import com.norletor.iqplayer.util.kotlin.namedSingleThreadDispatcher
import com.norletor.iqplayer.util.kotlin.namedSingleThreadExecutor
import java.io.File
import java.lang.ref.WeakReference
import java.util.Locale
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.flow.flowOf

/**
 * Holds the application context and file helper shared by every lesson it creates; the remaining
 * inputs come in per call.
 */
class LessonFactory(
    private val context: ApplicationContext,
    private val fileHelper: FileHelper
) {
    fun createStandAloneFileLesson(
        coroutineScope: CoroutineScope,
        lessonWorkPath: String,
        enableSaving: Boolean,
        ignorePartiallySaveableAnnotations: Boolean,
        resourceReader: ResourceReader,
        uuidProvider: UuidProvider,
        accessManager: LessonAccessManager,
        sourceFilePath: String,
        destinationFilePath: String? = null
    ): InteractiveLesson {
        // Same construction as createLocalFileLesson, but the result is passed through unsourced()
        // and exposed only as InteractiveLesson.
        return createLocalFileLesson(
            coroutineScope, lessonWorkPath, enableSaving, ignorePartiallySaveableAnnotations, resourceReader, uuidProvider, accessManager, sourceFilePath, destinationFilePath
        ).unsourced()
    }

    fun createLocalFileLesson(
        coroutineScope: CoroutineScope,
        lessonWorkPath: String,
        enableSaving: Boolean,
        ignorePartiallySaveableAnnotations: Boolean,
        resourceReader: ResourceReader,
        uuidProvider: UuidProvider,
        accessManager: LessonAccessManager,
        sourceFilePath: String,
        destinationFilePath: String?
    ): LocalInteractiveLesson {
        // Drops entries whose weak reference has been cleared, so the lookup below finds only a
        // release job that is still reachable.
        fileLockedJobs.entries.removeAll { it.value.get() == null }
        // With saving on, yields a save scope plus the release job of an earlier lesson on the
        // same sourceFilePath, or null if none. With saving off, both are null, so no waiting and
        // no locking happen.
        val (saveScope, lockedJob) = if (enableSaving) {
            val executor = namedSingleThreadExecutor("Save (${File(lessonWorkPath).name})")
            val scopeExecutor = executor.asCoroutineDispatcher()
            val lastSavedJob = fileLockedJobs[sourceFilePath]?.get()
            // A standalone Job, not a child of coroutineScope, so cancelling the lesson scope does
            // not cancel pending saves. When the lesson scope finishes, complete() lets running
            // save children finish before the job ends.
            val saveScopeJob = Job()
            Pair(
                CoroutineScope(saveScopeJob + scopeExecutor),
                lastSavedJob
            ).also {
                coroutineScope.invokeOnCompletion {
                    saveScopeJob.complete()
                }
                // Replaces any earlier entry for this path with a job that waits for all saves to
                // end and then releases the file on the main thread. A later lesson on the same
                // file joins this job before locking.
                fileLockedJobs[sourceFilePath] = WeakReference(GlobalScope.launchWithStack(context = Dispatchers.Main.immediate) {
                    saveScopeJob.join()
                    accessManager.release(sourceFilePath)
                })
            }
        } else {
            Pair(null, null)
        }
        val resourceHelper = ResourceHelperImpl(coroutineScope, context, "$lessonWorkPath/resources", resourceReader)
        // Evaluated at most once, on first access from the save helper or from nfmProvider. The
        // extension test ignores case, so "Lesson.PDF" takes the PDF branch. The PDF branch needs
        // destinationFilePath and throws if it is null. Any other extension, such as ".docx",
        // throws IllegalArgumentException at that first access rather than here.
        val processedFilePath: String by lazy {
            if (sourceFilePath.lowercase(Locale.US).endsWith(".notebook")) {
                createNotebookFileFromPath(sourceFilePath, lessonWorkPath)
            } else if (sourceFilePath.lowercase(Locale.US).endsWith(".pdf")) {
                createNotebookFileFromPdf(sourceFilePath, destinationFilePath!!, lessonWorkPath)
            } else
                throw IllegalArgumentException("Unsupported file: $sourceFilePath")
        }
        val notebookDeferred = coroutineScope.asyncWithStack {
            // Wait until an earlier lesson on the same file has released it
            lockedJob?.join()
            // Without saving, no lock is taken and the file counts as available.
            val isFileLocked = if (enableSaving) {
                accessManager.lockFile(sourceFilePath)
            } else {
                true
            }
            // When lockFile returns false, the path is released again and a LockedNotebookLesson
            // is returned in place of a NotebookDocument.
            if (isFileLocked) {
                val standAloneRecordConverter = StandAloneRecordConverter(LppVersion.V2_0, createSynchronousWhiteboard(context))
                // Only a lesson with a save scope gets a real editor. Its writes go through a zip
                // helper on processedFilePath and run in the save scope. Without saving, the
                // shared EmptyLessonDocumentEditor is used.
                val lessonEditor = saveScope?.let {
                    val saveFileHelper = DelayedFlushZipHelperImpl(it, processedFilePath)
                    LessonDocumentDispatcher(it) {
                        NotebookFileSavingAdapter(
                            NotebookFileEditorImpl(saveFileHelper, "$lessonWorkPath/saving", fileHelper, resourceReader, uuidProvider, {
                                // Maps a MIME type to a file extension; an unknown type gives an
                                // empty string.
                                MimeTypeMap.getSingleton().getExtensionFromMimeType(it) ?: ""
                            }),
                            standAloneRecordConverter,
                            uuidProvider
                        )
                    }
                } ?: EmptyLessonDocumentEditor
                NotebookDocument(lessonEditor, resourceHelper)
            } else {
                accessManager.release(sourceFilePath)
                LockedNotebookLesson()
            }
        }
        val document = InteractiveLessonDocument(notebookDeferred, flowOf(true))
        // Runs on first use. It repairs acetate IDs, then copies the processed file to
        // nfmcopy.notebook, so the reader opens the copy while the save helper keeps writing
        // processedFilePath.
        val nfmProvider: () -> NfmReaderImpl = {
            repairAcetateIds(processedFilePath, "$lessonWorkPath/nfm", fileHelper)
            val copyFile = "$lessonWorkPath/nfmcopy.notebook"
            fileHelper.copyFile(processedFilePath, copyFile)
            NfmReaderImpl(copyFile, "$lessonWorkPath/nfm", enableSaving, ignorePartiallySaveableAnnotations, uuidProvider)
        }
        // Reading gets its own named thread per lesson, separate from the save thread.
        val notebookThread = namedSingleThreadDispatcher("Read (${File(lessonWorkPath).name})")
        // Initialization runs in the lesson scope after this method returns. The document is
        // handed back at once, and callers must not assume it is loaded.
        coroutineScope.launchWithStack {
            NfmLessonInitializer(document, nfmProvider, resourceHelper, notebookThread, sourceFilePath).initializeLesson()
        }
        return document
    }

    fun createEmptyFileLesson(
        scope: CoroutineScope,
        lessonWorkPath: String,
        resourceReader: ResourceReader,
        attributionInteractor: AttributionInteractor? = null
    ): LocalInteractiveLesson {
        // Builds a document with a null editor. The resource helper is created inside the async
        // block, so it does not exist until the deferred runs.
        val notebookDeferred = scope.asyncWithStack {
            val resourceHelper = ResourceHelperImpl(scope, context, "$lessonWorkPath/resources", resourceReader)
            NotebookDocument(null, resourceHelper)
        }
        return InteractiveLessonDocument(notebookDeferred, flowOf(true), attributionInteractor)
    }

    fun createRemoteLessonAsync(
        coroutineScope: CoroutineScope,
        analytics: Analytics,
        headlessWhiteboard: IWhiteboard,
        localLesson: LocalInteractiveLesson,
        smartIdProvider: SmartIdProvider,
        asyncSession: Deferred<RealtimeMessagingSession>,
        contentServicesHelper: ContentServicesHelper,
        sessionId: String,
        transactionId: String?,
        workingPath: String,
        localTitle: String?,
        isCsLesson: Boolean,
        isLabLesson: Boolean,
        initLabCForLesson: suspend (String) -> Unit
    ): Deferred<SharedInteractiveLesson> {
        val validationContentServicesProvider = RealtimeLessonValidationContentServicesProviderImpl(contentServicesHelper)
        // The realtime content-services provider receives the session ID only for CS lessons;
        // otherwise it gets null.
        val csProvider = RealtimeContentServicesProviderImpl(if (isCsLesson) sessionId else null, contentServicesHelper)

        return coroutineScope.asyncWithStack {
            val realtimeSession = asyncSession.await()
            // CS lessons are restored through CsLessonRestorer, with analytics attached unless it
            // is a lab lesson. Every other lesson uses the no-op restorer. Restoring finishes
            // before lab initialization and resource linking.
            when {
                isCsLesson -> {
                    CsLessonRestorer(
                        realtimeSession,
                        sessionId,
                        if (!isLabLesson) CsLessonAnalytics(
                            MainScope(),
                            analytics,
                            {
                                smartIdProvider.fetchAccountId()
                            },
                            { SystemClock.elapsedRealtime() }
                        ) else null
                    )
                }
                else -> NoOpRealtimeLessonRestorer
            }.restoreLesson()
            initLabCForLesson.invoke(sessionId)
            contentServicesHelper.linkSessionResource(sessionId)
            // Fetches the session's own collaboration space and the one named "shared"; only the
            // first is used below.
            val collaborationSpace = Pair(
                realtimeSession.getCollaborationSpace(sessionId),
                realtimeSession.getCollaborationSpace("shared")
            )
            // The lesson is tied to coroutineScope, and any local title is dropped for lab
            // lessons.
            LppCreator(
                "com.norletor.notebookplayer",
                "3.16.54"
            ).let { lppCreator ->
                LppInteractiveLesson(
                    collaborationSpace.first,
                    lppCreator,
                    if (!isLabLesson) localTitle else null,
                    csProvider,
                    coroutineScope
                ) {
                    // Chooses a converter from the document's version number. For example, 1 uses
                    // V1_4 and 2 uses V2_0. Any other value throws CorruptDocumentException.
                    when (it) {
                        1 -> StandAloneRecordConverter(LppVersion.V1_4, headlessWhiteboard)
                        2 -> StandAloneRecordConverter(LppVersion.V2_0, headlessWhiteboard)
                        else -> throw CorruptDocumentException()
                    }
                }.apply {
                    // For CS lessons, a saver fed by this lesson's saveSignals and a preview
                    // refresh monitor linking localLesson to the new lesson are created in the
                    // same scope.
                    if (isCsLesson) {
                        LppSaver(
                            coroutineScope,
                            sessionId,
                            realtimeSession,
                            saveSignals
                        )
                        CsPreviewRefreshMonitor(
                            coroutineScope,
                            localLesson,
                            this,
                            CsPreviewRefresherImpl(coroutineScope, sessionId, contentServicesHelper)
                        )
                    }
                }
            }
        }
    }

    /**
     * Imports the PDF at filePath into a notebook written to pdfModifiedFilePath, using a
     * pdfimport folder under the working path for intermediate files. Returns the destination path
     * so later steps read the converted notebook, not the PDF.
     */
    private fun createNotebookFileFromPdf(
        filePath: String,
        pdfModifiedFilePath: String,
        workingPath: String
    ): String {
        PdfImporter(
            pdfModifiedFilePath,
            "$workingPath/pdfimport",
            fileHelper,
            PdfReader(context, filePath)
        ).importLesson()
        return pdfModifiedFilePath
    }

    /**
     * Repairs the notebook's manifest in place, using a filefix folder under the working path, and
     * returns the unchanged source path.
     */
    private fun createNotebookFileFromPath(filePath: String, workingPath: String): String {
        NotebookFileFixer(fileHelper, filePath, "$workingPath/filefix").fixInkScanImsManifest()
        return filePath
    }
}
