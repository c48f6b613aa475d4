/*
 * Replaces a page's style in the document under a freshly generated id, then attaches each
 * background annotation to that id and registers a lazy fetcher for every image the annotation
 * references.
 */
package com.norletor.iqplayer.workspace.viewmodel

import com.norletor.bindings.cwbdocument.allImageResourceIds
import com.norletor.iqplayer.lesson.domain.PageStyle
import com.norletor.iqplayer.workspace.viewmodel.WorkspaceViewModel.WorkspaceDocumentActionsForPageHelper
import java.util.UUID

/** Replace the page style and register its background annotations and their images. */
internal class EmitStyleAction(
	private val helper: WorkspaceDocumentActionsForPageHelper,
	private val style: PageStyle,
	private val model: WorkspaceViewModel,
) : (WorkspaceDocument) -> Unit {
	override fun invoke(doc: WorkspaceDocument) {
		val newStyleId = UUID.randomUUID()
		val oldStyleId = helper.styleId
		// The helper holds the new id from here on, so later actions like RemovePageAction pass it
		// to the document.
		helper.styleId = newStyleId
		doc.updatePageStyle(helper.pageId, oldStyleId, newStyleId, style.record)
		style.annotations.forEach { handle ->
			doc.addBackgroundAnnotation(newStyleId, handle)
			handle.allImageResourceIds
				.forEach { imageResourceId ->
					model.providedFastImageByImageId[imageResourceId] = EmitStyleNestedFetchImage(model, imageResourceId)
				}
		}
	}
}
