/*
 * Imports an external file into the open lesson as new notebook pages. It first builds a
 * stand-alone lesson from the file on the IO dispatcher with saving turned off, then reads that
 * lesson's page list. It records an analytics event for the page count, choosing the event by
 * whether the path ends in .pdf. Once the IO block has returned, it passes the lesson and its
 * pages to the navigator and hides the add-page panel.
 */
package com.norletor.iqplayer.template.externalfiles

import com.norletor.bindings.cwbdocument.UuidProviderImpl
import com.norletor.iqplayer.App
import com.norletor.iqplayer.LessonFactory
import com.norletor.iqplayer.access.LessonAccessManager
import com.norletor.iqplayer.analytics.domain.Analytics
import com.norletor.iqplayer.lesson.domain.InteractiveLesson
import com.norletor.iqplayer.lesson.domain.LessonNavigator
import com.norletor.iqplayer.lesson.domain.ResourceReader
import com.norletor.iqplayer.lesson.domain.fetchSnapshot
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

const val DOCUMENTS_PATH = "/Documents/"
const val PUBLIC_FILES_PATH = "/Android/obb/SMART/shared/files/"
const val BOARD_FILES_PATH = "/SMART/board/files/"

class ExternalFilesViewModel(
    private val accessManager: LessonAccessManager,
    private val lessonNavigator: LessonNavigator,
    private val lessonFactory: LessonFactory,
    private val analytics: Analytics,
    private val createWorkingDirectory: (type: String) -> String,
    private val hideAddNewPagePanel: () -> Unit,
) {

    /**
     * The caller's destinationIsFileLesson flag is passed on as
     * ignorePartiallySaveableAnnotations. Because the navigator call and panel hiding come after
     * withContext, they run on the caller's context and only once the pages have been fetched.
     */
    suspend fun importExternalFileIntoLesson(scope: CoroutineScope, source: File, reader: ResourceReader, destinationIsFileLesson: Boolean) {
        Timber.d("Importing external file: $source")

        // Create the stand alone file lesson and fetch its pages on the IO dispatcher.
        val (standAloneFileLesson, pages) =
            withContext(Dispatchers.IO) {
                val lesson = createExternalLesson(scope = scope, source = source, reader = reader, ignorePartiallySaveableAnnotations = destinationIsFileLesson)
                val documentStructure = lesson.fetchSnapshot()
                val pages = documentStructure.pages
                // The event is recorded before the navigator adds the pages, so it is still
                // counted if adding them fails later.
                trackExternalFileInserted(source.path, pages.size)
                lesson to pages
            }

        lessonNavigator.addExternalFileAsNewNotebookPages(standAloneFileLesson, pages)
        hideAddNewPagePanel()
    }

    private fun trackExternalFileInserted(filePath: String, pageCount: Int) {
        // The check ignores case, so "Scan.PDF" counts as a PDF. Any other extension, or no
        // extension at all, is tracked as a notebook insert.
        if (filePath.lowercase().endsWith(".pdf")) {
            analytics.trackPdfFileInserted(pageCount)
        } else {
            analytics.trackNotebookFileInserted(pageCount)
        }
    }

    private fun createExternalLesson(
        scope: CoroutineScope,
        source: File,
        reader: ResourceReader,
        ignorePartiallySaveableAnnotations: Boolean
    ): InteractiveLesson {
        // Every import creates a new working directory of type "external".
        val workingDir = createWorkingDirectory("external")
        // The whole source path, not only the file name, is nested under the imports directory.
        // For example, /x/a.pdf resolves to <imports>/x/a.pdf/a.notebook.
        val canvasDir = File(App.workingDirectory.importsDirectory, "${source.path}/${source.nameWithoutExtension}.notebook")
        val uuidProvider = UuidProviderImpl()

        // With enableSaving set to false, the stand-alone lesson is never saved back to disk.
        return lessonFactory.createStandAloneFileLesson(
            coroutineScope = scope,
            lessonWorkPath = workingDir,
            enableSaving = false,
            ignorePartiallySaveableAnnotations = ignorePartiallySaveableAnnotations,
            resourceReader = reader,
            uuidProvider = uuidProvider,
            accessManager = accessManager,
            sourceFilePath = source.absolutePath,
            destinationFilePath = canvasDir.absolutePath
        )
    }
}
