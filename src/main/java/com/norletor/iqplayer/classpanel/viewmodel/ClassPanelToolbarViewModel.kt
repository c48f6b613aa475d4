/*
 * Builds the state behind a class-panel toolbar for the lesson's open page, and runs page
 * conversions. For each non-null open page id it gets a preview image and a content summary, and
 * pairs them for two uses: page conversion and page collaboration. When the page id changes, the
 * older page's flows are dropped. Conversions go through the lab converter, and their progress is
 * published in conversionState. A flag set by autoEnableNextPageCollaboration is used up by the
 * next setOpenPageId call. That call also converts the page for the whole class unless the lesson
 * is local.
 */
package com.norletor.iqplayer.classpanel.viewmodel

import com.norletor.commonplayer.util.kotlin.dropLatestLauncher
import com.norletor.commonplayer.util.kotlin.emitOnStart
import com.norletor.commonplayer.util.kotlin.launchAndLogError
import com.norletor.iqplayer.classpanel.domain.CollaborativeWhiteboard
import com.norletor.iqplayer.classpanel.domain.LessonPacer
import com.norletor.iqplayer.labconversion.domain.LabConverter
import com.norletor.iqplayer.lesson.domain.InteractiveLesson
import com.norletor.iqplayer.lesson.domain.LessonType
import com.norletor.iqplayer.preview.domain.ContentSummary
import com.norletor.iqplayer.preview.domain.PreviewCache
import com.norletor.iqplayer.preview.domain.PreviewRequest
import com.norletor.iqplayer.util.math.SimplePoint
import com.norletor.notebookplayer.classpanel.server.domain.CollaborationState
import com.norletor.notebookplayer.classpanel.server.domain.LessonPageLabConversionType
import com.norletor.notebookplayer.classpanel.server.ui.PageContentType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transformLatest
import timber.log.Timber
import java.util.UUID

class ClassPanelToolbarViewModel(
    private val scope: CoroutineScope,
    private val lesson: InteractiveLesson,
    lessonType: LessonType,
    private val previewCache: PreviewCache,
    private val previewSize: SimplePoint,
    private val labConverter: LabConverter,
    private val lessonPacer: LessonPacer,
    private val collaborativeWhiteboard: CollaborativeWhiteboard,
    isCsLessonNetworkDisconnected: Flow<Boolean>,
    val shareWithClass: (Boolean) -> Unit
) {
    /**
     * equals and hashCode are overridden because a data class compares ByteArray fields by
     * reference. Here two previews are equal when their bytes match and their content types are
     * the same.
     */
    data class ConversionPreview(val preview: ByteArray, val contentSummary: PageContentType) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as ConversionPreview

            if (!preview.contentEquals(other.preview)) return false
            return contentSummary == other.contentSummary
        }

        override fun hashCode(): Int {
            var result = preview.contentHashCode()
            result = 31 * result + contentSummary.hashCode()
            return result
        }
    }

    /**
     * Inverts each emission, so the class panel counts as available only while the lesson network
     * is not disconnected.
     */
    val isClassPanelAvailable = isCsLessonNetworkDisconnected.map { !it }
    val collaborationState = collaborativeWhiteboard.collaborationState

    val isLocalLesson = lessonType == LessonType.LOCAL

    /**
     * Conversion and page collaboration exclude each other. A CLOUD lesson may convert but not
     * collaborate, and every other lesson type is the other way round.
     */
    private val isConversionDisabled = lessonType != LessonType.CLOUD
    private val isPageCollaborationDisabled = lessonType == LessonType.CLOUD

    /**
     * A one-shot flag. setOpenPageId reads it and then resets it, so it covers only the next page
     * change.
     */
    private var enableNextPageCollaboration = false

    private val previews by lazy {
        // Null page ids are skipped. transformLatest cancels the previous page's preview stream
        // when a new id arrives, so stale previews stop.
        lesson.openPageIds.filterNotNull().transformLatest { pageId ->
            emitAll(previewCache.getPreviews(PreviewRequest(pageId, previewSize)))
        }
    }

    /**
     * Follows the same page feed as previews, but classifies each summary with the conversion
     * rules.
     */
    private val contentSummaries by lazy {
        lesson.openPageIds.filterNotNull().transformLatest { pageId ->
            emitAll(previewCache.getContentSummaries(pageId).map { contentSummary ->
                toPageConversionContentSummary(contentSummary)
            })
        }
    }

    /**
     * Follows the same page feed again, but classifies each summary with the collaboration rules.
     */
    private val collaborationSummaries by lazy {
        lesson.openPageIds.filterNotNull().transformLatest { pageId ->
            emitAll(previewCache.getContentSummaries(pageId).map { contentSummary ->
                toCollaborationConversionContentSummary(contentSummary)
            })
        }
    }

    /**
     * combine emits only after both previews and contentSummaries have produced a value. The value
     * handed to emitOnStart is an empty image, marked DISABLED for non-cloud lessons and UNKNOWN
     * otherwise.
     */
    val conversionPreviews: Flow<ConversionPreview> by lazy {
        combine(
            previews, contentSummaries,
            ::ConversionPreview
        ).emitOnStart(
            ConversionPreview(
                ByteArray(0),
                if (isConversionDisabled) PageContentType.DISABLED else PageContentType.UNKNOWN
            )
        )
    }

    /**
     * Same pairing as conversionPreviews, except the starting value is DISABLED for cloud lessons.
     */
    val collaborationPreviews: Flow<ConversionPreview> by lazy {
        combine(
            previews, collaborationSummaries,
            ::ConversionPreview
        ).emitOnStart(
            ConversionPreview(
                ByteArray(0),
                if (isPageCollaborationDisabled) PageContentType.DISABLED else PageContentType.UNKNOWN
            )
        )
    }

    val conversionState = MutableStateFlow(
        LessonPageConversionState(
            LessonPageLabConversionType.NONE,
            LessonPageConversionStatus.NOT_STARTED
        )
    )

    /**
     * Drops a new conversion request while a conversion is currently running.
     */
    private val convertCurrentPageLauncher = scope.dropLatestLauncher()
    /**
     * Holds the type of the most recent request so that retryConversion can repeat it. It is set
     * only after a non-null page id has been obtained.
     */
    private var latestConversionType: LessonPageLabConversionType? = null

    /**
     * Suspends until a non-null open page id exists, then marks the request IN_PROGRESS. When the
     * converter returns, the state becomes COMPLETED; when it throws an Exception, the state
     * becomes FAILED and the error is logged.
     */
    fun convertCurrentPage(type: LessonPageLabConversionType) {
        convertCurrentPageLauncher.launch {
            val pageId = lesson.openPageIds.filterNotNull().first()
            latestConversionType = type
            val convertedState = LessonPageConversionState(
                type,
                LessonPageConversionStatus.IN_PROGRESS
            )
            conversionState.value = convertedState
            try {
                labConverter.convertAndReplacePage(pageId, type)
                conversionState.value = convertedState.copy(
                    conversionStatus = LessonPageConversionStatus.COMPLETED
                )
            }
            catch (e: Exception) {
                Timber.e(e)
                conversionState.value = convertedState.copy(
                    conversionStatus = LessonPageConversionStatus.FAILED
                )
            }
        }
    }

    /**
     * Does nothing until at least one conversion has reached the point of recording its type.
     */
    fun retryConversion() {
        latestConversionType?.let { conversionType -> convertCurrentPage(conversionType) }
    }

    fun setLessonPace(isTeacherPaced: Boolean) {
        lessonPacer.setLessonPace(isTeacherPaced)
    }

    fun setCollaborationState(collaborationState: CollaborationState) {
        collaborativeWhiteboard.setCollaborationState(collaborationState)
    }

    fun autoEnableNextPageCollaboration() {
        enableNextPageCollaboration = true
    }

    /**
     * The whole-class conversion runs on its own coroutine with errors logged only, so it never
     * changes conversionState. The flag is cleared after every call, whether or not it was set.
     */
    fun setOpenPageId(pageId: UUID) {
        collaborativeWhiteboard.setOpenPageIdWithCollaborationState(
            pageId.toString(),
            enableNextPageCollaboration
        )
        if (enableNextPageCollaboration && !isLocalLesson) {
            scope.launchAndLogError {
                labConverter.convertAndReplacePage(
                    pageId,
                    LessonPageLabConversionType.WHOLE_CLASS_CONVERSION
                )
            }
        }
        enableNextPageCollaboration = false
    }

    /**
     * The first positive count wins. For example, a page with 1 individual and 2 collaborative lab
     * widgets becomes INDIVIDUAL_ACTIVITY. A page with no widgets of these kinds becomes CONTENT.
     */
    private fun toPageConversionContentSummary(contentSummary: ContentSummary): PageContentType {
        return if (isConversionDisabled) PageContentType.DISABLED
        else if (contentSummary.individualLabWidgetAnnotationCount > 0) PageContentType.INDIVIDUAL_ACTIVITY
        else if (contentSummary.collaborativeLabWidgetAnnotationCount > 0) PageContentType.COLLABORATIVE_ACTIVITY
        else if (contentSummary.youTubeWidgetAnnotationCount > 0) PageContentType.YOUTUBE_VIDEO
        else PageContentType.CONTENT
    }

    /**
     * Uses the same order as the conversion mapping, but every page of a cloud lesson maps to
     * DISABLED.
     */
    private fun toCollaborationConversionContentSummary(contentSummary: ContentSummary): PageContentType {
        return if (isPageCollaborationDisabled) PageContentType.DISABLED
        else if (contentSummary.individualLabWidgetAnnotationCount > 0) PageContentType.INDIVIDUAL_ACTIVITY
        else if (contentSummary.collaborativeLabWidgetAnnotationCount > 0) PageContentType.COLLABORATIVE_ACTIVITY
        else if (contentSummary.youTubeWidgetAnnotationCount > 0) PageContentType.YOUTUBE_VIDEO
        else PageContentType.CONTENT
    }
}
