/*
 * Notebook annotation helpers: a random 25-character id suffix, support and addon checks, and
 * wrapping an annotation in an ADD page content event.
 */
package com.norletor.iqplayer.util.notebook

import com.norletor.bindings.cwbdocument.AnnotationRecordHandle
import com.norletor.bindings.cwbdocument.isNotSupported
import com.norletor.bindings.cwbdocument.isSupported
import com.norletor.iqplayer.lesson.domain.AnnotationEventInfo
import com.norletor.iqplayer.lesson.domain.AnnotationEventType
import com.norletor.iqplayer.lesson.domain.PageAnnotation
import com.norletor.iqplayer.lesson.domain.PageContentEvent
import com.norletor.iqplayer.lesson.domain.WidgetType

import java.util.Random

fun generateNotebookIdSuffix(): String {
	val rnd = Random()
	// 36 symbols, digits then A-Z, picked uniformly by index.
	val chars = ('0'..'9') + ('A'..'Z')
	val capacity = 25
	return (0 until capacity)
			.map { rnd.nextInt(chars.size) }
			.map(chars::get)
			.joinToString("")
}

/**
 * Runs block on the handle only when isNotSupported holds, else yields Unit.
 */
fun AnnotationRecordHandle.ifNotSupported(block: AnnotationRecordHandle.() -> Unit) = if (isNotSupported) block() else Unit

fun PageAnnotation.isSupported() = record.isSupported

/**
 * A null widget gives false.
 */
fun PageAnnotation.isWidgetAddon() = widget?.type == WidgetType.ADDON

fun PageAnnotation.toAddPageContentEvent(): PageContentEvent {
	return PageContentEvent.getAnnotationEvent(AnnotationEventInfo(AnnotationEventType.ADD, id, null, this))
}
