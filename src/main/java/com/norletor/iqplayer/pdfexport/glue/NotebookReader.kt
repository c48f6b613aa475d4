/*
 * Builds the export's readable file lazily and hands out generators from a pool. The pool is made
 * with one whiteboard preview generator per page of the snapshot. Each generator runs on a
 * dispatcher over the same load executor and renders at high quality.
 */
package com.norletor.iqplayer.pdfexport.glue

import android.content.Context
import com.norletor.commondynamiccontentlib.WidgetsManifest
import com.norletor.iqplayer.App
import com.norletor.iqplayer.cwb.glue.WhiteboardPreviewGenerator
import com.norletor.iqplayer.cwb.glue.WhiteboardPreviewQuality
import com.norletor.iqplayer.lesson.domain.DocumentStructureSnapshot
import com.norletor.iqplayer.lesson.glue.ResourceReaderImpl
import com.norletor.iqplayer.pdfexport.adapter.NotebookParser
import com.norletor.iqplayer.pdfexport.adapter.ReadableNotebookFile
import com.norletor.iqplayer.preview.domain.PreviewGenerator
import com.norletor.iqplayer.preview.domain.PreviewGeneratorPool
import com.norletor.iqplayer.preview.domain.PreviewGeneratorQueuePool
import java.util.concurrent.Executor
import kotlinx.coroutines.asCoroutineDispatcher

/**
 * Reads the pages of a lesson's document structure for export: one whiteboard preview generator a
 * page, loading on [previewLoadExecutor].
 */
class NotebookReader(
    private val context: Context,
    private val snapshot: DocumentStructureSnapshot,
    private val previewLoadExecutor: Executor,
    private val widgetsManifest: WidgetsManifest
) : NotebookParser {

    /**
     * Built on the first getReadableNotebookFile call, and the same instance is returned
     * afterwards. With five pages, the pool holds five generators.
     */
    private val readableFile: ReadableNotebookFile by lazy {
        ReadableNotebookFile(
            snapshot.pages,
            PreviewGeneratorQueuePool(List(getPageCount()) {
                WhiteboardPreviewGenerator(
                    context,
                    previewLoadExecutor.asCoroutineDispatcher(),
                    ResourceReaderImpl(null, widgetsManifest, App.workingDirectory.csResourceCache),
                    WhiteboardPreviewQuality.HIGH
                )
            })
        )
    }

    /**
     * Calls take on the given pool once per requested page, in order. It does not use this
     * reader's own pool unless that pool is passed in.
     */
    override fun getGenerators(pageCount: Int, generatorPool: PreviewGeneratorPool): List<PreviewGenerator> =
        List(pageCount) { generatorPool.take() }

    override fun getPageCount(): Int = snapshot.pages.size

    override fun getReadableNotebookFile(): ReadableNotebookFile = readableFile
}
