package com.norletor.iqplayer.workspace.viewmodel

import com.norletor.iqplayer.preview.domain.ProvidedImage
import java.util.UUID

/** Fetch a style image by its id, in an action that is scheduled up front. */
internal class EmitStyleFetchImage(
	private val model: WorkspaceViewModel,
	private val imageId: UUID,
) : suspend () -> ProvidedImage {
	/** Obtain the image resource for this preloaded image. */
	override suspend operator fun invoke(): ProvidedImage = model.imageProvider.fetchStyleImage(imageId)
}
