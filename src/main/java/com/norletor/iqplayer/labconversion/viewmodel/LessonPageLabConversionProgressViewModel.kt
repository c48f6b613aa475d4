/*
 * Turns a stream of lesson page conversion states into boolean flows for showing progress, error
 * and which kind of lab conversion is running. Status and type are mapped separately from the same
 * upstream flow and re-paired with combine, which uses the latest value of each. Each public flow
 * is wrapped with emitOnStart(false).
 */
package com.norletor.iqplayer.labconversion.viewmodel

import com.norletor.commonplayer.util.kotlin.emitOnStart
import com.norletor.iqplayer.classpanel.viewmodel.LessonPageConversionState
import com.norletor.iqplayer.classpanel.viewmodel.LessonPageConversionStatus
import com.norletor.notebookplayer.classpanel.server.domain.LessonPageLabConversionType
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transformLatest

class LessonPageLabConversionProgressViewModel(
    conversionState: Flow<LessonPageConversionState>,
    private val retryConversion: () -> Unit
) {
    /**
     * transformLatest cancels a pending delay when a newer status arrives, so COMPLETED then
     * FAILED within 3000 ms emits only FAILED. During the wait the last emitted IN_PROGRESS stays
     * current, keeping progress visible for three more seconds.
     */
    private val conversionStatus = conversionState
        .map { it.conversionStatus }
        .transformLatest { conversionStatus ->
            // Hold back the completed status briefly before passing it on
            if (conversionStatus == LessonPageConversionStatus.COMPLETED) {
                delay(3000L)
            }

            emit(conversionStatus)
        }

    private val conversionType = conversionState.map { it.conversionType }

    /**
     * True only while IN_PROGRESS and the type matches, so COMPLETED or FAILED with any type gives
     * false.
     */
    val isConvertingToHandouts = conversionStatus.combine(conversionType) { status, type ->
        status == LessonPageConversionStatus.IN_PROGRESS && type == LessonPageLabConversionType.HANDOUT_CONVERSION
    }.emitOnStart(false)

    val isConvertingToWorkspaces = conversionStatus.combine(conversionType) { status, type ->
        status == LessonPageConversionStatus.IN_PROGRESS && type == LessonPageLabConversionType.WORKSPACE_CONVERSION
    }.emitOnStart(false)

    val isConvertingToWholeClass = conversionStatus.combine(conversionType) { status, type ->
        status == LessonPageConversionStatus.IN_PROGRESS && type == LessonPageLabConversionType.WHOLE_CLASS_CONVERSION
    }.emitOnStart(false)

    val isProgressVisible = conversionStatus
        .map { it == LessonPageConversionStatus.IN_PROGRESS }
        .emitOnStart(false)

    val isErrorVisible = conversionStatus
        .map { it == LessonPageConversionStatus.FAILED }
        .emitOnStart(false)

    /**
     * Delegates to the constructor lambda.
     */
    fun retryConversion() {
        retryConversion.invoke()
    }
}
