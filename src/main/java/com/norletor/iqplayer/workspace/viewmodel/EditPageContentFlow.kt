/*
 * Presents a page content flow as a flow of source-marked events: each collect call collects the
 * source afresh and routes every event through EditPageContentCollector.
 */
package com.norletor.iqplayer.workspace.viewmodel

import com.norletor.iqplayer.lesson.domain.PageContentEvent
import com.norletor.iqplayer.lesson.domain.SourceMarked
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class EditPageContentFlow(
	private val source: Flow<PageContentEvent>,
) : Flow<SourceMarked<PageContentEvent>> {

	override suspend fun collect(collector: FlowCollector<SourceMarked<PageContentEvent>>) =
		source.collect(
			EditPageContentCollector(collector),
		)

}
