/*
 * Runs as a bound Android service that gives remote clients images of notebook files through the
 * ImageGenerator binder. A preview request pulls the embedded preview.png out of the notebook
 * archive on a dedicated single-thread executor. A page request builds a stand-alone lesson and
 * lets ExportAdapter render pages using a shared pool of four whiteboard preview generators. Each
 * result reaches the client as the read end of a pipe that a background IO coroutine fills, and
 * each request returns a task whose cancel() cancels its coroutine. All work runs in one
 * MainScope, which onDestroy cancels before releasing the pool and executors.
 */
package com.norletor.notebookplayer.services.imagegeneratorservice

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.os.ParcelFileDescriptor
import com.norletor.bindings.cwbdocument.UuidProviderImpl
import com.norletor.commondynamiccontentlib.WidgetsManifest
import com.norletor.commonplayer.util.android.typedApplicationContext
import com.norletor.commonplayer.util.kotlin.launchAndLogError
import com.norletor.commonplayer.util.kotlin.launchWithStack
import com.norletor.imagegenerator.ImageGenerator
import com.norletor.imagegenerator.ImageGeneratorTask
import com.norletor.imagegenerator.PageImagesGeneratorCallback
import com.norletor.imagegenerator.PreviewImageGeneratorCallback
import com.norletor.iqplayer.App
import com.norletor.iqplayer.LessonFactory
import com.norletor.iqplayer.access.ReadingLessonAccessManager
import com.norletor.iqplayer.cwb.glue.WhiteboardPreviewGenerator
import com.norletor.iqplayer.cwb.glue.WhiteboardPreviewQuality
import com.norletor.iqplayer.export.adapter.ExportAdapter
import com.norletor.iqplayer.files.glue.FileHelperImpl
import com.norletor.iqplayer.files.sharedadapter.withFlush
import com.norletor.iqplayer.lesson.glue.ResourceReaderImpl
import com.norletor.iqplayer.preview.domain.PreviewGeneratorQueuePool
import com.norletor.iqplayer.util.kotlin.namedSingleThreadExecutor
import java.io.ByteArrayInputStream
import java.io.File
import java.io.InputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import timber.log.Timber

class ImageGeneratorService : Service() {
    /**
     * Parent scope for every request coroutine and the pipe writers launched from them, so
     * cancelling it in onDestroy stops all outstanding work.
     */
    val scope = MainScope()
    val widgetsManifest = WidgetsManifest(App.instance, scope)
    private val filePreviewExecutor = namedSingleThreadExecutor("ImageGeneratorService-PreviewImage")
    private val previewLoadExecutor = namedSingleThreadExecutor("WhiteboardPreviewGeneratorLoader")
    /**
     * All four generators get the same single-thread dispatcher, so whatever they run on it is
     * serialized.
     */
    private val exportGeneratorPool = PreviewGeneratorQueuePool(
        List(4) {
            WhiteboardPreviewGenerator(
                App.instance,
                previewLoadExecutor.asCoroutineDispatcher(),
                ResourceReaderImpl(null, widgetsManifest, App.workingDirectory.csResourceCache),
                WhiteboardPreviewQuality.HIGH
            )
        }
    )

    private val binder = object : ImageGenerator.Stub() {
        // Created on the first preview request and reused by every later one, so all previews
        // share one directory.
        private val filePreviewWorkPath: String  by lazy {
            App.workingDirectory.createUniqueAppDirectory("imagegeneratorservice-filepreview")
        }
        private val  fileHelper: FileHelperImpl by lazy {
            FileHelperImpl(this@ImageGeneratorService.typedApplicationContext())
        }

        override fun generatePreviewImage(
            filePath: String,
            callback: PreviewImageGeneratorCallback
        ): ImageGeneratorTask {
            val job = scope.launchWithStack(filePreviewExecutor.asCoroutineDispatcher()) {
                try {
                    // A path without the .notebook suffix throws IllegalArgumentException, which
                    // the catch below turns into onError with this message; case is ignored, so
                    // X.NOTEBOOK passes.
                    require(filePath.endsWith(".notebook", ignoreCase = true)) {
                        "Preview generating for non-notebook files is not supported"
                    }
                    val outPath = "$filePreviewWorkPath/preview.png"
                    // Every call writes to the same preview.png, so the file from an earlier
                    // request is removed before extraction.
                    fileHelper.deleteFile(outPath)
                    val zipHelper = fileHelper.zipHelper(filePath)
                    zipHelper.withFlush {
                        it.extractEntry("preview.png", outPath)
                    }
                    val previewBytes = File(outPath).readBytes()
                    val previewFd = createReadFdAndPopulateInBackground(previewBytes)
                    callback.onFilePreviewGenerated(previewFd)
                    previewFd.closeIfDuplicated()
                } catch (e: Throwable) {
                    callback.onError(e.message)
                }

            }
            // The client gets this handle back through the binder to cancel the job.
            return object : ImageGeneratorTask.Stub() {
                override fun cancel() {
                    job.cancel()
                }
            }
        }

        override fun generatePageImages(
            filePath: String,
            startPage: Int,
            pageCount: Int,
            callback: PageImagesGeneratorCallback
        ): ImageGeneratorTask {
            val job = scope.launchAndLogError {
                try {
                    // Each export gets a fresh unique directory, unlike the shared preview
                    // directory.
                    val workPath = App.workingDirectory.createUniqueAppDirectory("imagegeneratorservice-export")
                    val factory = LessonFactory(
                        this@ImageGeneratorService.typedApplicationContext(),
                        FileHelperImpl(this@ImageGeneratorService.typedApplicationContext())
                    )
                    // Receives this job's coroutine scope, so cancelling the task also cancels
                    // anything the lesson launches in that scope.
                    val lesson = factory.createStandAloneFileLesson(
                        this,
                        workPath,
                        false,
                        false,
                        ResourceReaderImpl(null, widgetsManifest, App.workingDirectory.csResourceCache),
                        UuidProviderImpl(),
                        ReadingLessonAccessManager(this@ImageGeneratorService.typedApplicationContext()),
                        filePath
                    )
                    val exportAdapter = ExportAdapter(
                        startPage,
                        pageCount,
                        lesson,
                        exportGeneratorPool
                    )
                    val images = exportAdapter.generateImages()
                    // One descriptor per rendered buffer, in buffer order, handed to the client as
                    // an array.
                    val pfds = images.buffers.map { createReadFdAndPopulateInBackground(it) }
                    callback.onImagesGenerated(images.totalPageCount, startPage, pfds.toTypedArray())
                    pfds.forEach {
                        it.closeIfDuplicated()
                    }
                } catch (e: Exception) {
                    callback.onError(e.message)
                }
            }
            return object : ImageGeneratorTask.Stub() {
                override fun cancel() {
                    job.cancel()
                }
            }
        }

        fun CoroutineScope.createReadFdAndPopulateInBackground(buffer: ByteArray): ParcelFileDescriptor {
            return createReadFdAndPopulateInBackground(ByteArrayInputStream(buffer))
        }

        // Returns the read end of a pipe; the input is copied into the write end in the background.
        fun CoroutineScope.createReadFdAndPopulateInBackground(input: InputStream): ParcelFileDescriptor {
            // Returns [read, write]; unlike a plain pipe, the reader can tell whether the writer
            // closed normally or with an error.
            val tmpPfds = ParcelFileDescriptor.createReliablePipe()
            val readPfd = tmpPfds[0]
            val writePfd = tmpPfds[1]
            // Writing happens off the calling thread because a pipe buffers only a little. A large
            // image would block the writer until the client reads, and the client reads only after
            // this descriptor is returned.
            launchWithStack(Dispatchers.IO) {
                // Closing the stream also closes writePfd, which gives the reader end-of-file.
                ParcelFileDescriptor.AutoCloseOutputStream(writePfd).use { output ->
                    input.copyTo(output)
                }
            }
            return readPfd
        }
    }

    override fun onBind(intent: Intent?): IBinder? = binder.also {
        Timber.d("onBind")
    }

    /**
     * The scope is cancelled first so no request coroutine keeps using the pool or executors while
     * they are closed.
     */
    override fun onDestroy() {
        super.onDestroy()
        scope.cancel()
        exportGeneratorPool.close()
        filePreviewExecutor.shutdown()
        previewLoadExecutor.shutdown()
    }
}
