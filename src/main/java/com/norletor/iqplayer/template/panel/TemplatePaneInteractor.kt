package com.norletor.iqplayer.template.panel

import com.norletor.commonplayer.util.kotlin.and
import com.norletor.iqplayer.lesson.domain.InteractiveLesson
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.map

/**
 * What the template panel needs to know about the lesson: whether its open page has loaded,
 * whether pages may be added from templates, and when another page opens.
 */
class TemplatePaneInteractor(
    lesson: InteractiveLesson,
    private val isCsLessonNetworkDisconnected: Flow<Boolean>,
    private val isLoading: Flow<Boolean>,
    private val isDocumentStructureEditingEnabled: Flow<Boolean>,
) {
    // The first value is the page already open; only later ones are changes.
    val pageChanges: Flow<UUID?> = lesson.openPageIds.distinctUntilChanged().drop(1)

    fun isOpenPageLoaded(): Flow<Boolean> = isLoading.map { !it }

    // Adding pages needs structure editing, and is held while the lesson's network is down.
    fun isTemplatesPanelAvailable(): Flow<Boolean> =
        isDocumentStructureEditingEnabled and isCsLessonNetworkDisconnected.map { !it }
}
