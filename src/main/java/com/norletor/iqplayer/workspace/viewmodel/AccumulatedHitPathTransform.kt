/*
 * Acts as combine's callback, passing the latest selection flag and reset transform to the model's
 * sendHitPath on the producer and ignoring the Unit signal.
 */
package com.norletor.iqplayer.workspace.viewmodel

import kotlinx.coroutines.channels.ProducerScope

internal class AccumulatedHitPathTransform(
	private val model: HtmlWidgetsViewModel,
	private val scope: ProducerScope<HtmlHitPath>,
) : suspend (Unit, CanvasTransformEvent.Reset, Boolean) -> Unit {

	override suspend fun invoke(signal: Unit, reset: CanvasTransformEvent.Reset, selectionActivated: Boolean) {
		with(model) { scope.sendHitPath(selectionActivated, reset) }
	}

}
