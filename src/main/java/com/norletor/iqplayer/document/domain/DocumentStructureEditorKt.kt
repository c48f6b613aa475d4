/*
 * Converts between source-marked structure events and editor actions in both directions.
 * toEditorAction replays an event as the matching editor call and does nothing for other types.
 * toEvent runs an action against a fresh recording converter and returns what it recorded, so an
 * action that calls no editor method throws on the read.
 */
@file:JvmName("DocumentStructureEditorKt")

package com.norletor.iqplayer.document.domain

import com.norletor.iqplayer.lesson.domain.DocumentStructureEvent
import com.norletor.iqplayer.lesson.domain.DocumentStructureEventType
import com.norletor.iqplayer.lesson.domain.SourceMarked

fun SourceMarked<DocumentStructureEvent>.toEditorAction(): (DocumentStructureEditor) -> Unit =
    {
        when (value.type) {
            DocumentStructureEventType.SNAPSHOT -> it.setDocumentStructure(source, value.snapshot)
            DocumentStructureEventType.ADD_PAGE -> it.addPage(source, value.page)
            DocumentStructureEventType.DELETE_PAGE -> it.deletePage(source, value.page)
            else -> Unit
        }
    }

fun ((DocumentStructureEditor) -> Unit).toEvent(): SourceMarked<DocumentStructureEvent> =
    DocumentStructureEditorActionToEventConverter().also {
        invoke(it)
    }.sourcedEvent
