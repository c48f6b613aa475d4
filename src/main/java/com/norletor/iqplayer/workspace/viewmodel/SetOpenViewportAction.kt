package com.norletor.iqplayer.workspace.viewmodel

import com.norletor.iqplayer.util.math.SimpleRect

/** Scheduled viewport for the Page's workspace model once open. */
internal class SetOpenViewportAction(private val viewport: SimpleRect) : (WorkspaceDocument) -> Unit {
	override fun invoke(doc: WorkspaceDocument) {
		// Uses the viewport fixed at construction, unlike EmitViewportAction, which reads the
		// helper.
		doc.setViewport(viewport)
	}
}
