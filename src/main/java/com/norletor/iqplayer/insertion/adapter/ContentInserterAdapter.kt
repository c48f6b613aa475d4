/*
 * Inserts images, YouTube videos and add-on widgets as annotations onto a lesson page, centred in
 * the current viewport. start() launches collectors in the given scope that keep the target page
 * and viewport cached, and the insert methods read those cached values, so they must not run until
 * both collectors have received a value. Each insert builds an AnnotationCanvasInfo from a fitted
 * size, the viewport centre and a fresh z-index, then asks the annotation provider for the
 * annotation. It wraps the annotation in a SimplePageContentSource, applies it asynchronously and
 * returns the annotation id at once.
 */
package com.norletor.iqplayer.insertion.adapter

import com.norletor.commonplayer.util.kotlin.launchAndLogError
import com.norletor.commonplayer.util.kotlin.launchWithStackIn
import com.norletor.iqplayer.insertion.domain.ContentInserter
import com.norletor.iqplayer.insertion.domain.DeferredImageResource
import com.norletor.iqplayer.insertion.domain.ImageResource
import com.norletor.iqplayer.lesson.domain.AddonWidgetInfo
import com.norletor.iqplayer.lesson.domain.InteractiveLesson
import com.norletor.iqplayer.lesson.domain.InteractivePage
import com.norletor.iqplayer.lesson.domain.LessonResource
import com.norletor.iqplayer.lesson.domain.PageAnnotation
import com.norletor.iqplayer.lesson.domain.PageContentSource
import com.norletor.iqplayer.lesson.domain.SimplePageContentSource
import com.norletor.iqplayer.lesson.domain.YouTubeWidgetInfo
import com.norletor.iqplayer.util.math.SimplePoint
import com.norletor.iqplayer.util.math.SimpleRect
import com.norletor.iqplayer.util.math.center
import com.norletor.iqplayer.util.notebook.toAddPageContentEvent
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.withContext

class ContentInserterAdapter(
  private val scope: CoroutineScope,
  private val lesson: InteractiveLesson,
  private val labLessonId: Flow<UUID?>,
  private val contentInserterPageAnnotationProvider: ContentInserterPageAnnotationProvider,
  private val zIndexProvider: () -> Double,
) : ContentInserter {
  /**
   * Set by the viewports collector in start(); reading it earlier throws
   * UninitializedPropertyAccessException.
   */
  private lateinit var viewport: SimpleRect
  /**
   * Set by the workspacePageId collector in start(); editPage reads it when its coroutine runs, so
   * an edit goes to whichever page is current at that moment.
   */
  private lateinit var interactivePage: InteractivePage
  // The lab lesson page takes precedence over the currently open page
  private val workspacePageId by lazy {
    // combine emits only after both labLessonId and openPageIds have emitted at least once, so no
    // page is chosen before then.
    labLessonId.combine(lesson.openPageIds) { labLessonId, openPageIds ->
      labLessonId ?: openPageIds
    }
  }
  /**
   * distinctUntilChanged stops flatMapLatest below from resubscribing to the same page's viewports
   * when an unchanged id is re-emitted.
   */
  private val openPageIds = lesson
    .openPageIds
    .filterNotNull()
    .distinctUntilChanged()
  /**
   * Follows the viewports of the open page, not of workspacePageId, and cancels the previous
   * page's flow when the open page changes.
   */
  @OptIn(ExperimentalCoroutinesApi::class)
  private val viewports = openPageIds
    .flatMapLatest { openPageId -> lesson.getInteractivePage(openPageId).viewports }

  /**
   * Calling this again launches a second pair of collectors; both run until scope is cancelled.
   */
  fun start() {
    workspacePageId
      .filterNotNull()
      .launchWithStackIn(scope) { pageId ->
        interactivePage = lesson.getInteractivePage(pageId)
      }

    viewports
      .launchWithStackIn(scope) { viewport = it }
  }

  override fun insertImage(resource: ImageResource): UUID = getAnnotationCanvasInfo(
    imageWidth = resource.width,
    imageHeight = resource.height
  ).let { canvasInfo ->
    val addImagePageAnnotation =
      contentInserterPageAnnotationProvider.createAddImagePageAnnotation(canvasInfo)
    // editPage only launches the edit, so the id returned below may name an annotation not yet on
    // the page.
    editPage(
      createPageContentSource(
        pageAnnotation = addImagePageAnnotation,
        resource = resource.data
      )
    )
    return addImagePageAnnotation.id
  }

  override fun insertVideo(resource: ImageResource, videoInfo: YouTubeWidgetInfo): UUID =
    getAnnotationCanvasInfo(
      imageWidth = resource.width,
      imageHeight = resource.height
    ).let { canvasInfo ->
      val addVideoPageAnnotation =
        contentInserterPageAnnotationProvider.createAddVideoPageAnnotation(
          canvasInfo,
          videoInfo
        )
      editPage(
        createPageContentSource(
          pageAnnotation = addVideoPageAnnotation,
          resource = resource.data
        )
      )
      return addVideoPageAnnotation.id
    }

  /**
   * Widgets are not scaled: they are centred by their full size with scale 1.0, and their image is
   * fetched only when the page content source requests it.
   */
  override fun insertWidget(resource: DeferredImageResource, addonWidgetInfo: AddonWidgetInfo): UUID = calculateAnnotationPosition(
    annotationWidth = resource.width,
    annotationHeight = resource.height
  ).let { annotationPosition ->
    zIndexProvider().let { zIndex ->
      val widgetPageAnnotation =
        contentInserterPageAnnotationProvider.createAddWidgetPageAnnotation(
          annotationCanvasInfo = AnnotationCanvasInfo(
            x = annotationPosition.x,
            y = annotationPosition.y,
            width = resource.width,
            height = resource.height,
            scale = 1.0,
            zIndex = zIndex
          ),
          addonWidgetInfo = addonWidgetInfo
        )
      editPage(
        createPageContentSource(
          pageAnnotation = widgetPageAnnotation,
          fetchResource = resource.toLessonResourceProvider()
        )
      )
      return widgetPageAnnotation.id
    }
  }

  /**
   * Positions by the fitted size but keeps the original width and height, expressing the shrink as
   * scale. For 1000x500 the fitted size is 500x250, so scale is 0.5, and with a viewport centre of
   * (800, 600) the position is (550, 475).
   */
  private fun getAnnotationCanvasInfo(imageWidth: Int, imageHeight: Int) =
    getScaledRectWithKeptAspectRatio(imageWidth, imageHeight).let { imageSize ->
      calculateAnnotationPosition(imageSize.width, imageSize.height).let { annotationPosition ->
        zIndexProvider().let { zIndex ->
          AnnotationCanvasInfo(
            x = annotationPosition.x,
            y = annotationPosition.y,
            width = imageWidth,
            height = imageHeight,
            scale = (imageSize.width.toDouble() / imageWidth),
            zIndex = zIndex
          )
        }
      }
    }

  // Fits the size into 500x500 while keeping the aspect ratio
  private fun getScaledRectWithKeptAspectRatio(currentWidth: Int, currentHeight: Int) =
    if (currentWidth <= 500 && currentHeight <= 500) {
      RectSize(currentWidth, currentHeight)
    } else {
      val aspectRatio = (currentWidth.toFloat() / currentHeight.toFloat())
      // A tall image fixes height at 500, otherwise width is 500. For 300x1200 the ratio is 0.25,
      // giving 125x500; toInt below truncates any fraction.
      val (width, height) = if (aspectRatio < 1)
        500 * aspectRatio to 500f
      else
        500f to 500 / aspectRatio
      RectSize(width.toInt(), height.toInt())
    }

  /**
   * Integer division rounds odd halves down, so a 125-wide annotation is offset by 62.
   */
  private fun calculateAnnotationPosition(annotationWidth: Int, annotationHeight: Int) = SimplePoint(
    viewport.center.x - annotationWidth / 2,
    viewport.center.y - annotationHeight / 2,
  )

  /**
   * first() throws NoSuchElementException if the annotation has no image ids; only the first id
   * gets the resource.
   */
  private fun createPageContentSource(pageAnnotation: PageAnnotation, resource: LessonResource) =
    SimplePageContentSource(
      events = listOf(pageAnnotation.toAddPageContentEvent()),
      resources = mapOf(pageAnnotation.imageIds.first() to resource)
    )

  private fun createPageContentSource(
    pageAnnotation: PageAnnotation,
    fetchResource: suspend () -> LessonResource,
  ) = SimplePageContentSource(
    pageContentEvents = flowOf(pageAnnotation.toAddPageContentEvent()),
    resources = mapOf(
      pageAnnotation.imageIds.first() to suspend {
        // Runs the fetch on the IO dispatcher each time the resource is requested, not when the
        // source is built.
        withContext(Dispatchers.IO) {
          fetchResource()
        }
      }
    )
  )

  private fun editPage(pageContentSource: PageContentSource) {
    // Returns immediately; a failure inside the launched edit does not reach the insert caller.
    scope.launchAndLogError {
      interactivePage.editPageContent(pageContentSource)
    }
  }
}

/**
 * Equal to the 500 bound written literally in getScaledRectWithKeptAspectRatio.
 */
const val ANNOTATION_MAX_WIDTH = 500
const val ANNOTATION_MAX_HEIGHT = 500

/**
 * Adapts the deferred fetch to the suspend LessonResource provider that createPageContentSource
 * expects, keeping only its data.
 */
private fun DeferredImageResource.toLessonResourceProvider(): suspend () -> LessonResource {
    return { fetchResource().data }
}

/**
 * Generic so it can hold the Int sizes built in getScaledRectWithKeptAspectRatio.
 */
private data class RectSize<T>(val width: T, val height: T)
