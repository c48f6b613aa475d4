package com.norletor.iqplayer.sharing.connection

import com.norletor.commonplayer.util.kotlin.launchWithStackIn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.onEach

/**
 * A value model connection that listens to events and uses them to update the model of the
 * endpoint.
 */
internal abstract class UpdateEventConnection<E, T, S>(
	protected val endpoints: PairList<E>
) : Connection {
	/** The state before any event has been received. */
	protected abstract val initialState: S
	protected abstract val E.events: Flow<T>
	protected abstract fun E.update(event: T)
	protected abstract fun S.updated(event: T): S

	/** When the new state is treated as equal to the current one, the event is not forwarded. */
	protected open fun S.treatAsEqualTo(other: S) = this == other

	/**
	 * Events marked as echo are ignored. [markAsEchoOrNull] gives the event forwarded to the
	 * other endpoint, or null to forward the event unchanged.
	 */
	protected open fun T.isMarkedAsEcho() = false
	protected open fun T.markAsEchoOrNull() : T? = null
	/**
	 * Lazy because initialState is abstract and is not yet set while this base class is
	 * constructed.
	 */
	private val _state by lazy { MutableStateFlow(initialState) }
	protected val state get() = _state as Flow<S>

	override fun CoroutineScope.launchConnection(): Job {
		val job = launchConnectionBothWays { from, to ->
			endpoints[from].events.onEach { event ->
				if (event.isMarkedAsEcho()) return@onEach

				val newState = _state.value.updated(event)
				// State is stored before forwarding, so an endpoint that re-emits the value it was
				// given produces an equal state and stops here instead of bouncing back.
				if (_state.value.treatAsEqualTo(newState)) return@onEach
				_state.value = newState
				endpoints[to].update(event.markAsEchoOrNull() ?: event)
			}.launchWithStackIn(this)
		}
		// Runs on normal end, failure or cancellation, so endpoints are closed in every case.
		job.invokeOnCompletion { for (endpoint in endpoints) endpoint.close() }
		return job
	}

	protected open fun E.close() = Unit
}
