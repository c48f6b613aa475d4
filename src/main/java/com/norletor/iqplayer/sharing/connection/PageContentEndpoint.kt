/*
 * Links a page to another lesson. Events sent to the unlimited edit queue reach the page as its
 * content-event flow once launchEdits starts the edit. Resource opens resolve through the other
 * lesson.
 */
package com.norletor.iqplayer.sharing.connection

import com.norletor.commonplayer.util.kotlin.launchAndLogError
import com.norletor.iqplayer.lesson.domain.InteractiveLesson
import com.norletor.iqplayer.lesson.domain.InteractivePage
import com.norletor.iqplayer.lesson.domain.PageContentEvent
import com.norletor.iqplayer.lesson.domain.PageContentSource
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.consumeAsFlow

internal class PageContentEndpoint(
	val page: InteractivePage,
	val otherLesson: InteractiveLesson
) {
	// Queued edits are applied to [page] through [pageContentSource] once [launchEdits] runs.
	val editQueue = Channel<PageContentEvent>(Channel.UNLIMITED)
	val pageContentSource = object : PageContentSource {
		override val preferOpenResourceForwarding = true

		// consumeAsFlow allows this flow to be collected only once, so calling launchEdits a
		// second time makes the second collection fail.
		override val pageContentEvents = editQueue.consumeAsFlow()

		// Resource ids are looked up in otherLesson, not in the lesson that holds page.
		override suspend fun openResource(resourceId: UUID) = otherLesson.resolveResourceId(resourceId)
	}

	fun launchEdits(scope: CoroutineScope) {
		scope.launchAndLogError {
			page.editPageContent(pageContentSource)
		}
	}
}
