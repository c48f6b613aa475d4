/*
 * Renders a run of lesson pages to image buffers in parallel, with one borrowed preview generator
 * per page. It takes as many generators from the pool as pages are wanted, launches one async
 * render per page, and returns each generator to the pool after its render.
 */
package com.norletor.iqplayer.export.adapter

import com.norletor.commonplayer.util.kotlin.asyncWithStack
import com.norletor.iqplayer.lesson.domain.InteractiveLesson
import com.norletor.iqplayer.lesson.domain.fetchSnapshot
import com.norletor.iqplayer.preview.domain.PreviewGeneratorPool

import kotlinx.coroutines.coroutineScope

@Suppress("EXPERIMENTAL_API_USAGE")
class ExportAdapter(
        private val startPage: Int,
        private val pageCount: Int,
        internal val lesson: InteractiveLesson,
        internal val generatorPool: PreviewGeneratorPool) {

    /**
     * Asynchronously generates a series of images from a portion of a lesson.
     */
    suspend fun generateImages(): ExportResult {

        val lesson = lesson.fetchSnapshot()
        val pageCap = lesson.pages.size

        // With 8 pages, a startPage of 8 fails here with IllegalArgumentException.
        require(startPage < pageCap) { "Initial exported initial page index may not exceed lesson page count" }

        // Obtain the necessary preview generators.
        val generators = (0 until minOf(pageCount, pageCap - startPage))
                .mapNotNull { if (!generatorPool.isEmpty()) generatorPool.take() else null }

        // A short pool only shortens the export: startPage 3, pageCount 10 and 8 pages ask for 5
        // generators, but with 2 free only pages 3 and 4 are rendered.
        check(generators.isNotEmpty()) { "No generators are available" }

        // Render the export images.
        val images = coroutineScope {
            // The sublist length equals the generator count, so the index pairs each page with its
            // own generator.
            lesson
                    .pages
                    .subList(startPage, startPage + generators.size)
                    .mapIndexed { index, page ->
                        val generator = generators[index]

                        asyncWithStack {
                            // Receives the adapter's lesson property, not the local snapshot.
                            val imageGenerator = SinglePageExportImageGenerator(
                                    pageId = page.pageId,
                                    lesson = this@ExportAdapter.lesson,
                                    generator = generator)

                            val buffer = try {
                                imageGenerator.generateImage()
                            } finally {
                                // Runs even when rendering throws, so the generator always goes
                                // back to the pool.
                                generator.reset()
                                generatorPool.put(generator)
                            }

                            buffer
                        }
                    }.map { it.await()!! }
        }

        // The count is the whole lesson's page count, not the number of buffers.
        return ExportResult(lesson.pages.size, images)
    }
}
