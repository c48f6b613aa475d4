/*
 * Supplies the images shown for lesson page annotations and styles, each wrapped as a
 * ProvidedImage tagged with its source. For a supported annotation whose lab widget has activity
 * JSON that parses, it asks the lab preview provider for PNG bytes and tags them LAB_PREVIEW.
 * Otherwise it opens the lesson resource resolved from the image id. Unsupported annotations
 * instead get a PNG placeholder sized from the annotation's image dimensions. The run state for a
 * preview comes first from the cache function, keyed by the lowercased widget id, and only then
 * from the widget itself.
 */
package com.norletor.iqplayer.preview.domain

import com.norletor.iqplayer.lab.domain.ActivityJsonParser
import com.norletor.iqplayer.labcstate.domain.LabCollaborativeActivityRunState
import com.norletor.iqplayer.lesson.domain.BytesLessonResource
import com.norletor.iqplayer.lesson.domain.InteractiveLesson
import com.norletor.iqplayer.lesson.domain.LessonResource
import com.norletor.iqplayer.lesson.domain.PageAnnotation
import com.norletor.iqplayer.lesson.domain.WidgetInfo
import com.norletor.iqplayer.util.notebook.isSupported
import com.norletor.iqplayer.util.uuid.toLowerCaseString

import java.util.UUID
import java.util.concurrent.CancellationException

import timber.log.Timber

open class ImageProvider(
  private val lesson: InteractiveLesson,
  private val labPreviewProvider: LabPreviewProvider,
  private val unsupportedAnnotationPlaceholderProvider: UnsupportedAnnotationPlaceholderProvider,
  private val activityJsonParser: ActivityJsonParser,
  private val tryGetLabCollaborativeActivityRunStateFromCache: (String) -> LabCollaborativeActivityRunState?
) {

  /**
   * The resource lookup is passed as a lambda, so lesson.resolveResourceId runs only when no
   * preview is built; unsupported annotations never use imageId at all.
   */
  suspend fun fetchAnnotationImage(
    imageId: UUID,
    pageTitle: String,
    annotation: PageAnnotation
  ): ProvidedImage =
    if (annotation.isSupported()) buildAnnotationImage(
      annotation,
      pageTitle
    ) { lesson.resolveResourceId(imageId) }
    else getUnsupportedAnnotationImage(annotation)

  private suspend fun buildAnnotationImage(
    annotation: PageAnnotation,
    pageTitle: String,
    openResource: suspend () -> LessonResource
  ): ProvidedImage {
    var previewImage: ProvidedImage? = null

    // Any failure while building the lab preview falls back to the lesson image
    try {
      annotation.widget?.let { widget ->
        val labPreviewInfo = buildLabPreviewInfo(widget, pageTitle)

        if (labPreviewInfo != null) {
          val labPreviewImage = labPreviewProvider.getLabPreview(labPreviewInfo)

          val labPreviewResource = BytesLessonResource(
            mimeType = "image/png",
            buffer = labPreviewImage
          )
          previewImage = ProvidedImage(
            type = ProvidedImageType.LAB_PREVIEW,
            resource = labPreviewResource
          )
        }
      }
    } catch (t: Throwable) {
      // Rethrowing cancellation keeps coroutine cancellation propagating instead of logging it and
      // falling back to the lesson image.
      if (t is CancellationException) throw t
      Timber.e(t)
    }

    // The lesson resource is opened only when no lab preview exists.
    return previewImage ?: getLessonImageById(openResource)
  }

  private suspend fun getUnsupportedAnnotationImage(annotation: PageAnnotation): ProvidedImage {
    val placeholderInfo = buildUnsupportedAnnotationPlaceholderInfo(annotation)
    val placeholderImage =
      unsupportedAnnotationPlaceholderProvider.getUnsupportedAnnotationPlaceholder(placeholderInfo)
    val placeholderResource = BytesLessonResource(
      mimeType = "image/png",
      buffer = placeholderImage
    )

    // The placeholder is tagged LESSON rather than a type of its own, so callers cannot tell it
    // apart from a lesson image by type.
    return ProvidedImage(
      type = ProvidedImageType.LESSON,
      resource = placeholderResource
    )
  }

  /**
   * Style images skip the preview logic and always return the resolved lesson resource.
   */
  suspend fun fetchStyleImage(imageId: UUID): ProvidedImage =
    getLessonImageById { lesson.resolveResourceId(imageId) }

  private suspend fun getLessonImageById(openResource: suspend () -> LessonResource): ProvidedImage =
    ProvidedImage(
      type = ProvidedImageType.LESSON,
      resource = openResource()
    )

  private fun buildLabPreviewInfo(
    widget: WidgetInfo,
    pageTitle: String
  ): LabPreviewInfo? {
    // A missing lab widget, missing activity JSON or a null parse result each give null, which
    // means no preview and the lesson resource is used.
    val labWidget = widget.labWidget ?: return null
    val activityJson = labWidget.activityJson ?: return null
    val activityJsonParseResult = activityJsonParser.parse(activityJson) ?: return null
    // A cached run state takes priority over the widget's own; the result may still be null when
    // neither exists.
    val labCollaborativeActivityRunState =
      tryGetLabCollaborativeActivityRunStateFromCache(widget.widgetId.toLowerCaseString())
        ?: labWidget.getRunState()

    return LabPreviewInfo(
      templateType = activityJsonParseResult.templateType,
      templateName = activityJsonParseResult.templateName,
      templateStyleName = activityJsonParseResult.styleName,
      isLabCActivity = activityJsonParseResult.isLabCActivity,
      labCollaborativeActivityRunState = labCollaborativeActivityRunState,
      pageTitle = pageTitle,
    )
  }

  /**
   * Both image dimensions must be non-null or !! throws, and this path runs outside the fallback
   * try block.
   */
  private fun buildUnsupportedAnnotationPlaceholderInfo(annotation: PageAnnotation) =
    UnsupportedAnnotationPlaceholderInfo(
      placeholderWidth = annotation.imageWidth!!.toInt(),
      placeholderHeight = annotation.imageHeight!!.toInt()
    )
}
