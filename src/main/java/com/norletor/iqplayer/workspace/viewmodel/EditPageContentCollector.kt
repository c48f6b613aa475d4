/*
 * Wraps each page content event in a SourceMarked carrying a fixed source marker before passing it
 * on to the downstream collector.
 */
package com.norletor.iqplayer.workspace.viewmodel

import com.norletor.iqplayer.lesson.domain.PageContentEvent
import com.norletor.iqplayer.lesson.domain.SourceMarked
import kotlinx.coroutines.flow.FlowCollector

class EditPageContentCollector(
	private val collector: FlowCollector<SourceMarked<PageContentEvent>>,
) : FlowCollector<PageContentEvent> {

	override suspend fun emit(value: PageContentEvent) {
		collector.emit(
			SourceMarked("cdc", value),
		)
	}

}
