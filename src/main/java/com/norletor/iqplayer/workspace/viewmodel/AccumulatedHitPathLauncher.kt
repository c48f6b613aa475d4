/*
 * Recomputes and sends a hit path to the producer whenever any of three model flows emits,
 * combining them inside the scope passed to invoke.
 */
package com.norletor.iqplayer.workspace.viewmodel

import com.norletor.commonplayer.util.kotlin.launchWithStackIn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.combine

internal class AccumulatedHitPathLauncher(
	private val model: HtmlWidgetsViewModel,
	private val scope: ProducerScope<HtmlHitPath>,
) : suspend (CoroutineScope) -> Unit {

	override suspend fun invoke(coroutineScope: CoroutineScope) {
		// Nothing is sent until all three flows have emitted at least once.
		combine(
			model.accumulatedHitPathChangeSignal,
			model.directWorkspaceShortcut.canvasTransform,
			model.directWorkspaceShortcut.isSelectionActivated,
			AccumulatedHitPathTransform(model, scope),
		).launchWithStackIn(coroutineScope)
	}

}
